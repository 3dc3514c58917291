/*
 * Backs the series details screen: it loads a series, decides which tabs to show, and exposes
 * titles, seasons, episodes and skeleton flags as LiveData and ObservableFields for binding.
 * loadSeries chains the series fetch, a session check and a recommendation fetch, then applies the
 * result on the post-execution scheduler. Selecting a season loads playheads and builds one
 * EpisodeViewModel per episode. Queue, media and download work is delegated to the injected
 * MediaViewModel, and every Rx subscription is held in one CompositeDisposable that is cleared
 * with the ViewModel.
 */
package com.norrivan.presentation.details.series

import android.content.res.Resources
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.DeviceType
import com.norrivan.domain.model.DownloadItem
import com.norrivan.domain.model.PlayableMedia
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.SeasonEpisode
import com.norrivan.domain.Series
import com.norrivan.domain.model.TabType
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.GetEpisodesPlayheadInteractor
import com.norrivan.domain.interactor.GetRecommendationInteractor
import com.norrivan.domain.interactor.GetRecommendationParams
import com.norrivan.domain.interactor.GetSeriesInteractor
import com.norrivan.domain.interactor.GetSeriesParams
import com.norrivan.domain.interactor.QueueItemType
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentation.R
import com.norrivan.presentation.core.Bouncer
import com.norrivan.presentation.details.DetailsViewModel
import com.norrivan.presentation.details.MediaViewModel
import com.norrivan.presentation.details.MoreLikeThisItem
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class SeriesViewModel(
        private val trackEvent: TrackEvent,
        private val seriesId: String,
        private val deviceType: DeviceType,
        private val getSeries: GetSeriesInteractor,
        private val getEpisodesPlayheadInteractor: GetEpisodesPlayheadInteractor,
        private val getRecommendation: GetRecommendationInteractor,
        private val schedulerProvider: SchedulerProvider,
        private val resources: Resources,
        private val mediaViewModel: MediaViewModel) : SeriesContract.ViewModel, MediaViewModel by mediaViewModel, ViewModel() {
    /**
     * Set only through setupSeriesDetails, so it is not refreshed when a reload returns an equal
     * series.
     */
    override val seasons = MutableLiveData<List<Season>>()

    override val seriesTitle = MutableLiveData<String>()

    override val selectedSeasonEpisodes = MutableLiveData<List<EpisodeViewModel>>()

    /**
     * Starts as the plain watch label. It switches to the season and episode label only when a
     * signed-in user's series has a nextEpisode.
     */
    override val nextSeasonEpisode = ObservableField(
            String.format(resources.getString(R.string.details_watch)))

    override val currentSeasonIsEmpty: ObservableField<Boolean> = ObservableField(false)

    override val currentSeason = ObservableField<String>()

    override val postFetchingSeries = SingleLiveEvent<Series>()

    override val availableTabs = MutableLiveData<List<TabType>>()

    override val recommendationItems = MutableLiveData<List<MoreLikeThisItem>>()

    override val series = ObservableField<Series?>()

    override val showDetailsSkeleton: ObservableField<Boolean> = ObservableField(false)

    override val showEpisodesSkeleton: ObservableField<Boolean> = ObservableField(false)

    private val subscriptions = CompositeDisposable()

    override var selectedSeasonTab = 0

    /**
     * Each play, add and remove click goes through its Bouncer rather than calling the handler
     * directly. The Bouncer then invokes cb, with errors routed to errorHandler.
     */
    private var playBouncer = Bouncer(schedulerProvider, errorHandler = errorHandler, cb = ::onPlay)
    private val addToQueueBouncer = Bouncer<Unit>(schedulerProvider, errorHandler = errorHandler, cb = { addToQueueClicked() })
    private val removeFromQueueBouncer = Bouncer<Unit>(schedulerProvider, errorHandler = errorHandler, cb = { removeFromQueueClicked() })

    // Tabs are removed by index; the positions match the initial order of this list
    private val seriesAvailableTabs = mutableListOf(TabType.DETAILS, TabType.EPISODES, TabType.CAST_AND_CREW, TabType.MORE_LIKE_THIS)

    override fun onCleared() {
        super.onCleared()
        // Disposes every pending series, recommendation and playhead stream, so no callback can
        // set fields after the screen is gone.
        subscriptions.clear()
    }

    override fun setLoadingType(loadType: SeriesContract.LoadType) {
        // Any load type other than EPISODES_SKELETON shows the details skeleton. The episodes
        // skeleton is hidden again in updateSeasonEpisodes and the details skeleton at the end of
        // loadSeries.
        if (loadType == SeriesContract.LoadType.EPISODES_SKELETON) {
            showEpisodesSkeleton.set(true)
        } else {
            showDetailsSkeleton.set(true)
        }
    }

    override fun sendScreenEvent(eventScreen: EventScreen) {
        trackEvent.enqueue(ViewInterfaceEvent(screen = eventScreen, showId = seriesId))
    }

    override fun loadSeries() {
        // Because each step uses switchMap, a new series emission cancels any session or
        // recommendation lookup still running for the previous one. The session step sets hasUser
        // as a side effect, and defaultIfEmpty keeps the series flowing when the session emits
        // nothing.
        subscriptions.add(
                getSeries.execute(GetSeriesParams(seriesId, deviceType)).switchMap { series ->
                    getSession.execute(Unit)
                        .map { hasUser.set(it.hasUser) }
                        .switchMap { Observable.just(series) }
                        .defaultIfEmpty(series)
                }
                    .switchMap { series ->
                        getRecommendation.execute(GetRecommendationParams(series.playlistId))
                            .switchMap { recommendation ->
                                if (recommendation.items.isEmpty() && seriesAvailableTabs.contains(TabType.MORE_LIKE_THIS)) {
                                    // Removed by value, since an earlier load may already have
                                    // removed other tabs and shifted the positions. The contains()
                                    // check stops a second load from removing the tab again.
                                    seriesAvailableTabs.remove(TabType.MORE_LIKE_THIS)
                                } else {
                                    // The index is captured per item so a click reports both the
                                    // item and its position to navigateToDetails.
                                    recommendationItems.postValue(recommendation.items.mapIndexed { index, item ->
                                        MoreLikeThisItem(
                                                recommendationItem = item,
                                                onItemClicked = {
                                                    navigateToDetails.value = DetailsViewModel.MoreLikeThisTuple(item, index)
                                                })
                                    })
                                }
                                // Both branches pass the series on unchanged; recommendations only
                                // affect the tab list and recommendationItems.
                                Observable.just(series)
                            }
                    }
                    .observeOn(schedulerProvider.postExecutionScheduler)
                    .subscribe({ series ->
                        if (this.series.get() != series) {
                            // Comparing by equality skips resetting the title, seasons and
                            // currentSeason when a repeated emission carries the same series.
                            setupSeriesDetails(series)
                        }
                        if (hasUser.get() == true && series.seasons.isNotEmpty()) {
                            playDrawable.set(R.drawable.ic_icon_watch_selected)
                            // Runs after setupSeriesDetails, so the next episode's season label
                            // replaces the first-season title set there.
                            populateUserNextEpisode(series)
                        }
                        if (series.media.cast.isEmpty() && series.media.crew.isEmpty() && seriesAvailableTabs.contains(TabType.CAST_AND_CREW)) {
                            // Removed by value, since an earlier load may already have removed
                            // EPISODES and shifted the positions.
                            seriesAvailableTabs.remove(TabType.CAST_AND_CREW)
                        }
                        // Tabs are published only after the cast and crew check above, so the list
                        // that reaches availableTabs already reflects that removal.
                        mediaViewModel.populateMedia(series)
                        populateAvailableTypes(series.seasons)
                        postFetchingSeries.value = series
                        showDetailsSkeleton.set(false)
                    }, errorHandler::onError))
    }

    override fun onAddToQueueClicked() {
        addToQueueBouncer.bounce(Unit)
    }

    override fun onRemoveFromQueueClicked() {
        removeFromQueueBouncer.bounce(Unit)
    }

    override fun onPlayClicked(playListId: String) {
        playBouncer.bounce(playListId)
    }

    override fun startSeriesPlayFlow(series: Series, seasonNumber: Int) {
        play(getPlayListId(series, seasonNumber), "")
    }

    private fun setupSeriesDetails(fetchedSeriesDetails: Series) {
        series.set(fetchedSeriesDetails)
        queued.set(fetchedSeriesDetails.queued)
        seriesTitle.value = fetchedSeriesDetails.title
        seasons.value = fetchedSeriesDetails.seasons
        fetchedSeriesDetails.seasons.firstOrNull()?.let {
            currentSeason.set(it.title)
        }
    }

    private fun getPlayListId(series: Series, seasonNumber: Int): String {
        return if (seasonNumber > 0) {
            // Example: with seasons numbered 1 and 2, seasonNumber 2 gives season 2's playlist,
            // seasonNumber 5 matches nothing and falls back to the series playlist, and 0 or below
            // always uses the series playlist.
            series.seasons.firstOrNull { it.number == seasonNumber }?.playlistId ?: series.playlistId
        } else {
            series.playlistId
        }
    }

    override fun selectSeason(seasonId: String, tabNumber: Int) {
        series.let {
            // If no series is loaded yet or the id matches no season, no episodes load, but
            // selectedSeasonTab is still updated.
            it.get()?.seasons?.firstOrNull { season -> season.id == seasonId }?.let { season ->
                updateSeasonEpisodes(season)
            }
        }
        selectedSeasonTab = tabNumber
    }

    private fun updateSeasonEpisodes(season: Season) {
        // Playheads are requested for the season's episode playlist ids. The session is checked
        // again so hasUser is current before freeToWatch is asked per episode.
        subscriptions.add(getEpisodesPlayheadInteractor.execute(season.episodes.map { it.playlistId })
            .switchMap { playheads ->
                getSession.execute(Unit)
                    .map { hasUser.set(it.hasUser) }
                    .switchMap { Observable.just(playheads) }
            }
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({ playhead ->
                currentSeasonIsEmpty.set(season.episodes.isEmpty())
                selectedSeasonEpisodes.value = buildEpisodeViewModels(season, playhead)
                showEpisodesSkeleton.set(false)
            }, errorHandler::onError))
    }

    override fun freeToWatch(seasonEpisode: SeasonEpisode): Boolean {
        // Only an explicit false counts as signed out. If hasUser is still null because no session
        // has been read, the result is false even for a playable episode.
        return seasonEpisode.entitlements.playable && hasUser.get() == false
    }

    private fun populateUserNextEpisode(series: Series) {
        series.nextEpisode?.let {
            // The season and episode numbers fill the format placeholders of the resource strings.
            // currentSeason is then overwritten with the next episode's season.
            nextSeasonEpisode.set(String.format(resources.getString(R.string.details_watch_episode), it.seasonNumber, it.episodeNumber))
            currentSeason.set(String.format(resources.getString(R.string.details_season_number), it.seasonNumber))
        }
    }

    private fun buildEpisodeViewModels(season: Season, seasonPlayheads: List<Playhead>): List<EpisodeViewModel> {
        val orderedEpisodes = mutableListOf<EpisodeViewModel>()
        // Keeps the season's episode order. A playhead is matched by playlistId, and episodes
        // without one start at 0. For example, with episodes A and B and a playhead only for B at
        // 120, A gets 0 and B gets 120.
        season.episodes.forEach { episode ->
            orderedEpisodes.add(EpisodeViewModel(
                    episode = episode,
                    playheadPosition = seasonPlayheads.find { it.playlistId == episode.playlistId }?.position
                            ?: 0,
                    viewModel = this))
        }
        return orderedEpisodes
    }

    private fun onPlay(playListId: String) {
        play(playListId, continuationContext = "")
    }

    private fun addToQueueClicked() {
        series.get()?.let { addToQueue(it.id, QueueItemType.SERIES) }
    }

    private fun removeFromQueueClicked() {
        if (queued.get() != null) {
            // Removal is skipped while queueId is 0, and the id is passed on as a string.
            if (series.get()?.queueId != 0) {
                removeFromQueue(series.get()?.queueId.toString())
            }
        }
    }

    private fun populateAvailableTypes(seasons: List<Season>) {
        if (seasons.isEmpty() && seriesAvailableTabs.contains(TabType.EPISODES)) {
            // Removing by index works because DETAILS is never removed and only tabs after
            // EPISODES can be dropped first, so EPISODES stays at position 1. The contains check
            // stops a later load from removing whatever then sits at that index.
            seriesAvailableTabs.removeAt(EPISODES_TAB_POSITION)
        }
        // Publishes the same mutable list instance each time rather than a copy.
        availableTabs.value = seriesAvailableTabs
    }

    override fun addToQueue(id: String, type: QueueItemType) {
        // Forwards to mediaViewModel, the same object the class delegates MediaViewModel to.
        mediaViewModel.addToQueue(id, type)
    }

    override fun download(playable: PlayableMedia, movieId: String): Observable<DownloadItem> {
        return mediaViewModel.download(playable, movieId)
    }

    override fun getDownload(movieId: String): Observable<DownloadItem> {
        return mediaViewModel.getDownload(movieId)
    }

    companion object {
        /**
         * These positions are indexes into the initial order of seriesAvailableTabs.
         */
        const val EPISODES_TAB_POSITION = 1
        const val CAST_AND_CREW_TAB_POSITION = 2
        const val MORE_LIKE_THIS_TAB_POSITION = 3
    }
}
