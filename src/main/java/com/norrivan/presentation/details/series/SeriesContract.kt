/*
 * Declares the state and actions that a series details screen binds to. The view model exposes
 * LiveData and ObservableField values for seasons, episodes, title and skeleton visibility. It
 * takes calls to load the series, pick a season, start playback and change queue membership.
 * LoadType picks which skeleton placeholder is shown while loading.
 */
package com.norrivan.presentation.details.series

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.SeasonEpisode
import com.norrivan.domain.Series
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.presentation.details.MediaViewModel
import com.norrivan.presentationcommon.core.SingleLiveEvent

interface SeriesContract {

    interface ViewModel : MediaViewModel {
        fun startSeriesPlayFlow(series: Series, seasonNumber: Int)
        fun loadSeries()
        fun selectSeason(seasonId: String, tabNumber: Int)
        fun freeToWatch(seasonEpisode: SeasonEpisode): Boolean
        fun setLoadingType(loadType: LoadType)
        fun sendScreenEvent(eventScreen: EventScreen)
        fun onPlayClicked(playListId: String)
        fun onRemoveFromQueueClicked()
        fun onAddToQueueClicked()

        val seasons: LiveData<List<Season>>
        val selectedSeasonEpisodes: LiveData<List<EpisodeViewModel>>
        val seriesTitle: LiveData<String>
        /**
         * One-shot event carrying the fetched series; the details fragment observes it to start
         * playback once.
         */
        val postFetchingSeries: SingleLiveEvent<Series>
        val series: ObservableField<Series?>
        val currentSeason: ObservableField<String>
        val nextSeasonEpisode: ObservableField<String>
        val showDetailsSkeleton: ObservableField<Boolean>
        val showEpisodesSkeleton: ObservableField<Boolean>
        val currentSeasonIsEmpty: ObservableField<Boolean>
        val selectedSeasonTab: Int
    }

    /**
     * The details fragment picks EPISODES_SKELETON when it is opened with a season number above
     * zero, and DETAILS_SKELETON otherwise.
     */
    enum class LoadType {
        DETAILS_SKELETON,
        EPISODES_SKELETON
    }
}
