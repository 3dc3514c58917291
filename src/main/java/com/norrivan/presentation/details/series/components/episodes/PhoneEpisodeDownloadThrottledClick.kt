/*
 * Sends a download tap for one episode through a MultipleEventsThrottle. Each invoke gives the
 * throttle a new ThrottledPhoneEpisodeDownloadClick, which sends EpisodeDownloadClicked to
 * setAction only when the throttle runs it.
 */
package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract
import com.norrivan.presentationcommon.components.throttledClick.MultipleEventsThrottle

internal class PhoneEpisodeDownloadThrottledClick(
    private val multipleEventsThrottle: MultipleEventsThrottle,
    private val setAction: (SeriesDetailsContract.SeriesDetailsAction) -> Unit,
    private val episode: Episode
) : Function0<Unit> {
    override fun invoke() {
        // processEvent decides whether and when the wrapper built on this call runs.
        multipleEventsThrottle.processEvent(
            function = ThrottledPhoneEpisodeDownloadClick(
                setAction = setAction,
                episode = episode
            )
        )
    }
}
