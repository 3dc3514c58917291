/*
 * Drives a movie details screen: loadDetails runs the subclass's movie details stream through an
 * extra-data hook, an entitlements check, a session lookup and a recommendations fetch, each stage
 * copying what it finds into a DetailsResult, then applies the result on the post-execution
 * scheduler. Play, add-to-queue and remove-from-queue clicks pass through Bouncer instances before
 * reaching the play and queue actions. The shared tab list shrinks when recommendations or cast
 * and crew turn out empty. Download state moves from NOT_FOUND through STARTING to IN_PROGRESS or
 * DOWNLOADED, and play clicks are ignored while it is STARTING.
 */
package com.norrivan.presentation.details

import android.content.res.Resources
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.DownloadItem
import com.norrivan.domain.model.EntitlementsError
import com.norrivan.domain.model.MovieDetails
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.TabType
import com.norrivan.domain.interactor.CheckEntitlementsInteractor
import com.norrivan.domain.interactor.CheckEntitlementsParams
import com.norrivan.domain.interactor.GetRecommendationInteractor
import com.norrivan.domain.interactor.GetRecommendationParams
import com.norrivan.domain.interactor.QueueItemType
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.presentation.R
import com.norrivan.presentation.core.Bouncer
import com.norrivan.presentation.downloads.DownloadStatusType
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * Members not declared here are supplied by the mediaViewModel delegate, whose populateMedia also
 * receives each loaded MovieDetails.
 */
abstract class BaseMovieDetailsViewModel constructor(private val resources: Resources,
                                                     private val checkEntitlements: CheckEntitlementsInteractor,
                                                     private val getRecommendation: GetRecommendationInteractor,
                                                     private val schedulerProvider: SchedulerProvider,
                                                     private val mediaViewModel: MediaViewModel) : ViewModel(), DetailsContract.ViewModel, MediaViewModel by mediaViewModel {

    /**
     * Makes the shouldStartPlay auto-play happen once, even when the details chain emits again.
     */
    private var wasContentPlayed = false

    override val movieDetails: ObservableField<MovieDetails?> = ObservableField()
    override val durationMinutes: ObservableField<Int?> = ObservableField()

    override val downloadVisible = ObservableField(false)
    override val downloadStatus = MutableLiveData<DownloadStatusType>()
    override val movieTitle = MutableLiveData<String>()
    override val isDetailsLoading = ObservableField(true)

    override val availableTabs = MutableLiveData<List<TabType>>()
    override val recommendationItems = MutableLiveData<List<MoreLikeThisItem>>()

    /**
     * Protected so subclasses can add their own streams; onCleared clears them together with the
     * load and download streams.
     */
    protected val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * The play bouncer is given an explicit 500 ms interval; the two queue bouncers use Bouncer's
     * defaults.
     */
    private val playClickBouncer: Bouncer<Unit> =
        Bouncer(schedulerProvider, mediaViewModel.errorHandler, 500L, TimeUnit.MILLISECONDS) { playClicked() }

    private val addToQueueBouncer: Bouncer<Unit> =
        Bouncer(schedulerProvider, mediaViewModel.errorHandler) { addToQueueClicked() }

    private val removeFromQueueBouncer: Bouncer<Unit> =
        Bouncer(schedulerProvider, mediaViewModel.errorHandler) { removeFromQueueClicked() }

    /**
     * Mutable and only ever shrinks: MORE_LIKE_THIS is removed in the recommendations stage and
     * CAST_AND_CREW in the subscriber, so the published list keeps DETAILS first.
     */
    private val movieAvailableTabs = mutableListOf(TabType.DETAILS,
            TabType.CAST_AND_CREW,
            TabType.MORE_LIKE_THIS)

    /**
     * clear() disposes the current streams but leaves the composite usable.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
        playClickBouncer.dispose()
    }

    /**
     * Auto-play from onFinishLoading also goes through this bouncer.
     */
    override fun onPlayClicked() {
        playClickBouncer.bounce(Unit)
    }

    override fun onAddToQueueClicked() {
        addToQueueBouncer.bounce(Unit)
    }

    override fun onRemoveFromQueueClicked() {
        removeFromQueueBouncer.bounce(Unit)
    }

    override fun loadDetails(shouldStartPlay: Boolean, shouldAddToQueue: Boolean) {
        // Because every stage uses switchMap, a new emission from getMovieDetails cancels the
        // inner streams of the previous one and the whole chain reruns.
        subscriptions.add(getMovieDetails()
                .map { DetailsResult(movieDetails = it) }
                .switchMap { loadDetailExtra(it) }
                .switchMap { detailsResult ->
                    checkEntitlements.execute(
                            CheckEntitlementsParams(detailsResult.movieDetails.entitlements))
                            .map { detailsResult }
                            // keep loading and carry the entitlements error on to the subscriber
                            .onErrorResumeNext { entitlementsError: Throwable ->
                                Observable.just(detailsResult.copy(entitlementsError = entitlementsError as EntitlementsError))
                            }
                }
                .switchMap {
                    // Inside map, `it` is still the outer DetailsResult; a session without a user
                    // is filtered out, and defaultIfEmpty then passes the result on with hasUser
                    // left false.
                    getSession.execute(Unit)
                            .filter { it.hasUser }
                            .map { _ ->
                                it.copy(hasUser = true)
                            }
                            .defaultIfEmpty(it)

                }
                .switchMap { detailsResult ->
                    getRecommendation.execute(GetRecommendationParams(detailsResult.movieDetails.playlistId))
                            .switchMap {
                                // With an empty list the tab is dropped and no items are posted,
                                // so recommendationItems keeps whatever it held before.
                                if (it.items.isEmpty() && movieAvailableTabs.contains(TabType.MORE_LIKE_THIS))
                                    // The tab is removed by value, so its position in the list
                                    // does not matter, even after an earlier emission removed
                                    // CAST_AND_CREW. The contains check keeps it from being
                                    // removed twice.
                                    movieAvailableTabs.remove(TabType.MORE_LIKE_THIS)
                                else {
                                    // postValue is used because this stage runs before observeOn
                                    // and may be off the main thread.
                                    recommendationItems.postValue(it.items.mapIndexed { index, item ->
                                        MoreLikeThisItem(item) {
                                            // Each item's click publishes the item together with
                                            // its index in the list.
                                            navigateToDetails.value = DetailsViewModel.MoreLikeThisTuple(
                                                    item, index
                                            )
                                        }
                                    })
                                }
                                // Recommendations only change tabs and items; the DetailsResult
                                // passes through unchanged.
                                Observable.just(detailsResult)
                            }
                }
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe({ result ->
                    hasUser.set(result.hasUser)
                    // Removing by index is sound because CAST_AND_CREW always sits at index 1:
                    // only MORE_LIKE_THIS, after it, can already be gone.
                    if (result.movieDetails.cast.isEmpty() && result.movieDetails.crew.isEmpty() && movieAvailableTabs.contains(TabType.CAST_AND_CREW)) {
                        movieAvailableTabs.removeAt(CAST_AND_CREW_TAB_POSITION)
                    }
                    mediaViewModel.populateMedia(result.movieDetails)
                    // Tabs are published before onFinishLoading, so they are in place when loading
                    // ends.
                    availableTabs.value = movieAvailableTabs
                    onFinishLoading(result.movieDetails, shouldStartPlay, shouldAddToQueue)

                    // The entitlements error is handled only after the details are shown, so the
                    // screen still fills in when the check fails.
                    if(result.entitlementsError != null)
                        handleEntitlementsError(result.entitlementsError)
                    // Runs after hasUser was set from this result, so handleDownloadItem sees the
                    // current session.
                    handleDownloadItem(result.downloadItem, result.movieDetails.entitlements.ovxEnabled)
                }, errorHandler::onError))
    }

    override fun onDownloadClicked() {
        // only handle clicks if currently in NOT_FOUND state
        if (downloadStatus.value != DownloadStatusType.NOT_FOUND) return

        // A null hasUser counts as signed out and leads to the login flow.
        if (hasUser.get() == true) {
            // STARTING blocks further download clicks through the guard above and makes
            // playClicked ignore play until the download call answers.
            downloadStatus.value = DownloadStatusType.STARTING

            movieDetails.get()?.also {
                subscriptions.add(
                    download(it, it.id)
                        .observeOn(schedulerProvider.postExecutionScheduler)
                        .subscribe({
                            // On success the state moves on to IN_PROGRESS, so the guard keeps
                            // ignoring clicks.
                            downloadStatus.value = DownloadStatusType.IN_PROGRESS
                            showToast(resources.getString(R.string.download_started))
                        }, { throwable ->
                            showToast(throwable.message.toString())
                            // set state back to NOT_FOUND to get the button clickable again
                            downloadStatus.value = DownloadStatusType.NOT_FOUND
                        }))
            }
        } else {
            navigateToStartup.value = LoginPlayFlow()
        }
    }

    private fun handleDownloadItem(downloadItem: DownloadItem?, ovxEnabled: Boolean) {
        // Only an explicit false skips this; the download state then stays unset and
        // downloadVisible keeps its initial false.
        if (hasUser.get() == false) return

        // No item: the button shows only when ovxEnabled is true; an existing item always shows
        // it, as DOWNLOADED when complete and IN_PROGRESS otherwise.
        if (downloadItem == null) {
            downloadStatus.value = DownloadStatusType.NOT_FOUND
            downloadVisible.set(ovxEnabled)
        } else {
            if (downloadItem.downloadComplete) {
                downloadStatus.value = DownloadStatusType.DOWNLOADED
            } else {
                downloadStatus.value = DownloadStatusType.IN_PROGRESS
            }
            downloadVisible.set(true)
        }
    }

    abstract fun getMovieDetails(): Observable<MovieDetails>

    /**
     * Default passes the result through; the base class never sets downloadItem, so it stays null
     * unless an override supplies one.
     */
    protected open fun loadDetailExtra(detailsResult: DetailsResult): Observable<DetailsResult> =
            Observable.just(detailsResult)

    private fun onFinishLoading(movieDetails: MovieDetails, shouldStartPlay: Boolean, shouldAddToQueue: Boolean) {
        this.movieDetails.set(movieDetails)
        this.movieTitle.value = movieDetails.title
        queued.set(movieDetails.queued)
        // Treats duration as seconds and drops the remainder, e.g. 5430 gives 90.
        durationMinutes.set((movieDetails.duration / 60).toInt())
        // The watch icon shows when the entitlements are playable or a user is signed in;
        // otherwise the locked icon shows.
        playDrawable.set(if (canWatch()) R.drawable.ic_icon_watch_selected else R.drawable.ic_locked)
        isDetailsLoading.set(false)

        if (shouldStartPlay && !wasContentPlayed) {
            onPlayClicked()
            wasContentPlayed = true
        }
        // Unlike play there is no once-only flag, so every emission of the details chain triggers
        // add-to-queue again.
        if (shouldAddToQueue) {
            onAddToQueueClicked()
        }
    }

    private fun canWatch(): Boolean {
        return playable || hasUser.get() == true
    }

    private fun playClicked() {
        // ignore play action while download is starting
        if (downloadStatus.value == DownloadStatusType.STARTING) return

        movieDetails.get()?.also {
            play(it.playlistId, "")
        }
    }

    private fun addToQueueClicked() {
        movieDetails.get()?.also {
            addToQueue(it.id, QueueItemType.MOVIE)
        }
    }

    private fun removeFromQueueClicked() {
        // Removal happens only when queued has a value and the queue item id is not 0; the id is
        // passed on as a string.
        if (queued.get() != null && movieDetails.get()?.queueItemId != 0) {
            removeFromQueue(movieDetails.get()?.queueItemId.toString())
        }
    }

    /**
     * False while details or entitlements are missing.
     */
    private val playable: Boolean
        get() = movieDetails.get()?.entitlements?.playable ?: false

    /**
     * Carries the state gathered by the loadDetails stages; each stage fills one field with
     * copy().
     */
    data class DetailsResult (
            val movieDetails: MovieDetails,
            val downloadItem: DownloadItem? = null,
            val entitlementsError: EntitlementsError? = null,
            val hasUser: Boolean = false
    )

    companion object {
        /**
         * Index of CAST_AND_CREW in movieAvailableTabs as first built; removeAt relies on that.
         */
        const val CAST_AND_CREW_TAB_POSITION = 1
        const val MORE_LIKE_THIS_TAB_POSITION = 2
    }
}
