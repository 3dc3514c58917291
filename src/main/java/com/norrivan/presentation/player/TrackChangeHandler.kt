/*
 * Adapts PlayerActivity.changeTracks into a two-argument function value that passes each track and
 * its selected flag straight through.
 */
package com.norrivan.presentation.player

import com.norrivan.domain.playFlowActions.PlayerTrack

@Suppress("ClassName")
private class TrackChangeHandler(private val receiver: PlayerActivity) : (PlayerTrack, Boolean) -> Unit {
    override operator fun invoke(track: PlayerTrack, selected: Boolean) {
        receiver.changeTracks(track, selected)
    }
}
