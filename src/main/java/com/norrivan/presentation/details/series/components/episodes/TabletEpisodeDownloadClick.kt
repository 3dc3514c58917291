/*
 * Wraps one episode and the screen's action sink into a no-argument click callback that sends
 * EpisodeDownloadClicked for that episode on every invoke.
 */
package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract

class TabletEpisodeDownloadClick (
    private val setAction: (SeriesDetailsContract.SeriesDetailsAction) -> Unit,
    private val episode: Episode
) :() ->Unit{
    override fun invoke() {
        setAction(SeriesDetailsContract.SeriesDetailsAction.EpisodeDownloadClicked(episode))
    }

}
