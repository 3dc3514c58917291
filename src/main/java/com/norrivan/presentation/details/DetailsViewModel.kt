/*
 * Backs a media details screen. It takes a Media and shows its cast, crew, trailer availability
 * and an image that depends on orientation, through observable fields and LiveData. It also adds
 * or removes queue items, starts downloads and sends selection events to analytics. Playback,
 * login navigation and entitlement errors go to a PlayContract.ViewModel, by default a
 * PlayViewModel. The current media is stored there, so populateMedia must run before
 * setOrientation can refresh the image. Queue actions run only when hasUser holds true, and it
 * starts false.
 */
package com.norrivan.presentation.details

import com.norrivan.presentationcommon.DetailsType
import android.content.res.Configuration
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.DownloadItem
import com.norrivan.domain.model.EntitlementsError
import com.norrivan.domain.model.Media
import com.norrivan.domain.model.Person
import com.norrivan.domain.model.PlayableMedia
import com.norrivan.domain.model.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.TabType
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.interactor.AddToQueueInteractor
import com.norrivan.domain.interactor.AddToQueueParams
import com.norrivan.domain.interactor.DownloadMovieInteractor
import com.norrivan.domain.interactor.DownloadMovieParams
import com.norrivan.domain.interactor.GetDownloadInteractor
import com.norrivan.domain.interactor.GetDownloadParams
import com.norrivan.domain.interactor.GetRecommendationInteractor
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.QueueItemType
import com.norrivan.domain.interactor.RemoveFromQueueInteractor
import com.norrivan.domain.interactor.RemoveFromQueueParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentation.core.PlayViewModel
import com.norrivan.presentation.myList.download.DownloadService
import com.norrivan.presentation.types.MediaArgs
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * The default playViewModel is built from the earlier constructor parameters, so a test can inject
 * its own delegate. Members that the class overrides by hand forward to that same instance.
 */
class DetailsViewModel(
  override val getSession: GetSessionInteractor,
  private val playFlow: PlayFlowInteractor,
  private val getDownload: GetDownloadInteractor,
  private val downloadMovie: DownloadMovieInteractor,
  private val downloadService: DownloadService,
  private val addToQueue: AddToQueueInteractor,
  private val removeFromQueue: RemoveFromQueueInteractor,
  private val trackEvent: TrackEvent,
  private val getRecommendation: GetRecommendationInteractor,
  override val errorHandler: ErrorHandler,
  private val schedulerProvider: SchedulerProvider,
  private val playViewModel: PlayContract.ViewModel = PlayViewModel(
    playFlow,
    trackEvent,
    errorHandler,
    schedulerProvider
  )
) : MediaViewModel, PlayContract.ViewModel by playViewModel {

  override val hasUser = ObservableField<Boolean>(false)
  override val playDrawable = ObservableField<Int>(R.drawable.ic_locked)
  /**
   * Has no initial value, so get() returns null until an add or remove finishes.
   */
  override val queued = ObservableField<Boolean>()
  override val cast = MutableLiveData<List<Person>>()
  override val hasCast = ObservableField<Boolean>(false)
  override val crew = MutableLiveData<List<Person>>()
  override val hasCrew = ObservableField<Boolean>(false)
  override val navigateToDownloads = SingleLiveEvent<MediaArgs>()
  override val canPlayTrailer = ObservableField<Boolean>(true)
  override val imageUrl = ObservableField<String>()
  override val showToast = MutableLiveData<String>()
  override val recommendationItems = MutableLiveData<List<MoreLikeThisItem>>()
  override val navigateToDetails = SingleLiveEvent<MoreLikeThisTuple>()
  override val availableTabs = SingleLiveEvent<List<TabType>>()
  /**
   * 1 equals Configuration.ORIENTATION_PORTRAIT, so the portrait image is used until
   * setOrientation says otherwise.
   */
  private var orientation = 1
  /**
   * Holds the queue add and remove subscriptions.
   */
  private val subscriptions = CompositeDisposable()

  override fun showToast(message: String) {
    this.showToast.value = message
  }

  override fun populateMedia(media: Media) {
    val castList = media.cast
    val crewList = media.crew
    // Stored in the delegate so the media getter, and so setOrientation, can find it later.
    playViewModel.media = media
    // A blank URL such as "  " turns the trailer off.
    canPlayTrailer.set(media.trailerUrl.isNotBlank())
    cast.value = castList
    crew.value = crewList
    hasCast.set(castList.isNotEmpty())
    hasCrew.set(crewList.isNotEmpty())
    setImage(media)
  }

  override fun addToQueue(id: String, type: QueueItemType) {
    // Comparing with true treats a null field the same as false.
    if (hasUser.get() == true) {
      subscriptions.add(
        addToQueue.execute(AddToQueueParams(id, type))
          .observeOn(schedulerProvider.postExecutionScheduler)
          .subscribe({ queued.set(true) }, errorHandler::onError)
      )
    } else {
      // Guests are sent to login through the delegate's navigateToStartup event instead.
      navigateToStartup.value = LoginPlayFlow()
    }
  }

  override fun removeFromQueue(queueItemId: String) {
    if (hasUser.get() == true) {
      // The interactor takes a list of ids, so the single id is wrapped. A guest call does
      // nothing, with no login prompt, unlike addToQueue.
      subscriptions.add(removeFromQueue.execute(RemoveFromQueueParams(listOf(queueItemId)))
        .observeOn(schedulerProvider.postExecutionScheduler)
        .switchMap {
          // A Result.Error becomes a stream error so it reaches errorHandler. queued is cleared
          // only when the stream completes without error, not on each success.
          when (it) {
            is Result.Success -> Observable.just(Unit)
            is Result.Error -> Observable.error(it.error)
          }
        }
        .subscribe({}, errorHandler::onError, { queued.set(false) }))
    }
  }

  override fun setOrientation(orientation: Int) {
    this.orientation = orientation
    // Runs only if media has already been set. Otherwise the image is picked later by
    // populateMedia.
    media?.also(::setImage)
  }

  /**
   * Only landscape picks landscapeUrl. Portrait and any other orientation value pick portraitUrl.
   */
  override fun setImage(media: Media) {
    imageUrl.set(
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) media.image.landscapeUrl
      else media.image.portraitUrl
    )
  }

  /**
   * Exposes the delegate's handler so download can report failures through it.
   */
  override val handleEntitlementsError: (Throwable) -> Unit
    get() = playViewModel.handleEntitlementsError

  /**
   * isEmpty emits true when no download exists for movieId, and filter lets only true through. So
   * an existing download gives an empty stream and no new download starts.
   */
  override fun download(playable: PlayableMedia, movieId: String): Observable<DownloadItem> =
    getDownload.execute(GetDownloadParams(movieId))
      .isEmpty()
      .filter { it }
      .flatMapObservable {
        // Each DownloadItem is handed to downloadService.add, and switchMap drops the previous add
        // stream. doOnError only observes failures, so they still reach the subscriber.
        downloadMovie.execute(DownloadMovieParams(playable, movieId))
          .switchMap(downloadService::add)
          .doOnError(handleEntitlementsError)
      }

  /**
   * Guests get an empty stream that completes without items.
   */
  override fun getDownload(movieId: String): Observable<DownloadItem> =
    if (hasUser.get() == true) getDownload.execute(GetDownloadParams(movieId)) else Observable.empty()

  /**
   * Has no backing field. Reads and writes go straight to the delegate.
   */
  override var media: Media?
    get() = playViewModel.media
    set(value) {
      playViewModel.media = value
    }

  /**
   * These events, like the ones below, are the delegate's own instances, so the view observes what
   * PlayViewModel posts.
   */
  override val navigateToPlay: SingleLiveEvent<PlayContent>
    get() = playViewModel.navigateToPlay

  override val navigateToStartup: SingleLiveEvent<LoginPlayFlow>
    get() = playViewModel.navigateToStartup

  override val navigateToTrailerPlayer: SingleLiveEvent<PlayContent>
    get() = playViewModel.navigateToTrailerPlayer

  override val openUrl: SingleLiveEvent<String>
    get() = playViewModel.openUrl

  override val showEntitlementsError: SingleLiveEvent<EntitlementsError>
    get() = playViewModel.showEntitlementsError

  override val showNotice: SingleLiveEvent<ShowNoticePlayFlow>
    get() = playViewModel.showNotice

  override fun handlePlayFlowAction(
    playFlowAction: PlayFlowAction?,
    isLive: Boolean,
    currentContext: String
  ) {
    // Passed unchanged to the delegate.
    playViewModel.handlePlayFlowAction(playFlowAction, isLive, currentContext)
  }

  override fun play(playlistId: String, continuationContext: String) {
    playViewModel.play(playlistId, continuationContext)
  }

  override fun playTrailer() {
    playViewModel.playTrailer()
  }

  /**
   * The answer comes from the delegate.
   */
  override fun shouldAskForFeedback() = playViewModel.shouldAskForFeedback()

  /**
   * The payload of navigateToDetails: the chosen item and its list position.
   */
  data class MoreLikeThisTuple(
    val collectionItem: CollectionItem,
    val position: Int
  )

  override fun sendSelectContentEvent(
    itemId: String,
    position: Int,
    type: DetailsType,
    collectionItem: CollectionItem
  ) {
    // Title and position are shared by every details type. The resource id, selection type and
    // screen are added per type below.
    val builder = SelectContentEvent.Builder()
      .selectionName(collectionItem.title)
      .selectionPosition(position)

    // Any DetailsType not listed here sends no event.
    when (type) {
      DetailsType.MOVIE -> {
        builder.resourceId(itemId)
          .selectionType(SelectionType.MOVIE_DETAILS_PAGE)
          .screen(EventScreen.MOVIE_DETAILS_PAGE)
        // Sends the event with the movie page values.
        trackEvent.enqueue(builder.build())
      }
      DetailsType.EPISODE -> {
        builder.resourceId(itemId)
          .selectionType(SelectionType.EPISODE_DETAILS_PAGE)
          .screen(EventScreen.EPISODE_DETAILS_PAGE)
        // Same as the movie case, but with episode page values.
        trackEvent.enqueue(builder.build())
      }
      DetailsType.SERIES -> {
        builder.resourceId(itemId)
          .selectionType(SelectionType.SHOW_DETAILS_PAGE)
          .screen(EventScreen.SHOW_DETAILS_PAGE)
        // Series use the show details page values.
        trackEvent.enqueue(builder.build())
      }
      else -> {
      }
    }
  }
}
