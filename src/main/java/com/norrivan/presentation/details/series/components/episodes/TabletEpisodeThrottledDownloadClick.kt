/*
 * Builds a download click callback for one episode that hands the EpisodeDownloadClicked send to a
 * MultipleEventsThrottle instead of calling setAction directly.
 */
package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract
import com.norrivan.presentationcommon.components.throttledClick.MultipleEventsThrottle

class TabletEpisodeThrottledDownloadClick (
    private val throttle: MultipleEventsThrottle,
    private val setAction: (SeriesDetailsContract.SeriesDetailsAction) -> Unit,
    private val episode: Episode
) :() ->Unit{
    override fun invoke() {
        // Whether and when this block runs is decided by processEvent, not by this class.
        throttle.processEvent {
            setAction(SeriesDetailsContract.SeriesDetailsAction.EpisodeDownloadClicked(episode))
        }
    }

}
