/*
 * Runs the download action after throttling. PhoneEpisodeDownloadThrottledClick hands an instance
 * to MultipleEventsThrottle, and invoking it sends EpisodeDownloadClicked for the stored episode
 * to setAction.
 */
package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract

internal class ThrottledPhoneEpisodeDownloadClick(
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
