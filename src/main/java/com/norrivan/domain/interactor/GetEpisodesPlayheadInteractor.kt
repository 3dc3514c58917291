package com.norrivan.domain.interactor

import com.norrivan.domain.model.Playhead

/**
 * Emits the playheads of the given playlists.
 */
interface GetEpisodesPlayheadInteractor : UseCaseInteractor<List<Playhead>, List<String>>
