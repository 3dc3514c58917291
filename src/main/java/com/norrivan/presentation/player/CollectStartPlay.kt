package com.norrivan.presentation.player

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlayerActivity.collectStartPlay() =
    viewModel.startPlay.collectLatest { tuple ->
        trackDatadogStreamPlay(tuple.epixStream, tuple.playContent)
        // A null lastTitlePlayed means nothing played yet, so it never counts as a new title.
        val newTitle = lastTitlePlayed != null && lastTitlePlayed != tuple.playContent.title
        // Reset the position when nothing has played yet or when a different title than the previous one starts,
        // but only if the tuple asks for it
        val shouldResetPosition = (playbackPosition == 0L || newTitle) && tuple.shouldResetPosition
        startPlayback(tuple, shouldResetPosition)
        // Set after startPlayback, so the check above compares against the previous title.
        lastTitlePlayed = tuple.playContent.title
        playContentType = tuple.playContent.type
    }
