/*
 * Turns a download tap on one episode into a no-argument callback that sends
 * EpisodeDownloadClicked for that episode straight to setAction, with no throttling.
 */
package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract

internal class PhoneEpisodeDownloadClick(
    private val setAction: (SeriesDetailsContract.SeriesDetailsAction) -> Unit,
    private val episode: Episode
) : Function0<Unit> {
    override fun invoke() {
        setAction(
            SeriesDetailsContract.SeriesDetailsAction.EpisodeDownloadClicked(
                episode = episode
            )
        )
    }
}
