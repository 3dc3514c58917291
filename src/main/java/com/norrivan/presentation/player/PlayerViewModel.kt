/*
 * Drives a video player screen. It turns a PlayContent into a title, a chosen stream and
 * skip-intro state, and exposes these to the view as LiveData, single events and observable
 * fields. Player callbacks come back in two ways. Error codes go through a BehaviorSubject to
 * handlePlayerError. Positions go through a switchMap that toggles the skip button and, on
 * multiples of HEART_BEAT_INTERVAL, calls the subclass's sendHeartbeat. All subscriptions share
 * one CompositeDisposable, cleared in onCleared.
 */
package com.norrivan.presentation.player

import androidx.annotation.VisibleForTesting
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetPreferencesInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.PlayFlowParams
import com.norrivan.domain.interactor.SaveCaptionsVisibilityInteractor
import com.norrivan.domain.playFlowActions.EncryptionScheme
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

abstract class PlayerViewModel(
  playContent: PlayContent,
  private val playFlow: PlayFlowInteractor,
  getPreferences: GetPreferencesInteractor,
  private val saveCaptionsVisibility: SaveCaptionsVisibilityInteractor,
  private val schedulerProvider: SchedulerProvider,
  private val errorHandler: ErrorHandler
) : ViewModel(), PlayerContract.ViewModel {

  companion object {
    /**
     * Position values are seconds, since they are passed to sendHeartbeat(positionInSeconds); 10,
     * 20 and 30 send a heartbeat, while 11 does not.
     */
    private const val HEART_BEAT_INTERVAL = 10L
    private const val STREAM_ERROR = "Something is wrong with the streams."
  }

  override fun pause() {}
  override fun seeking() {}

  /**
   * Limits the 403 retry in handlePlayerError to one re-run of the play flow per successful start.
   */
  private var alreadyRetriedOnce = false
  private var isInPictureInPictureMode = false
  /**
   * Stream picked by the latest preparePlayback call; null once every stream has been marked
   * played.
   */
  private var streamToPlay : EpixStream? = null
  override val startPlay = MutableLiveData<PlayerContract.PlayerTuple>()
  override val positionUpdated: PublishSubject<Long> = PublishSubject.create()
  final override val videoEnded: PublishSubject<Unit> = PublishSubject.create()
  override val navigateBack =
    SingleLiveEvent<PlayFlowAction>()
  override val isLoading = ObservableField(true)
  override val hideSubtitles = SingleLiveEvent<Boolean>()
  override val playerReady = SingleLiveEvent<Boolean>()
  override val showPlayerErrorDialog = SingleLiveEvent<Boolean>()
  override val kickOut = SingleLiveEvent<String>()
  override val title = ObservableField<String>()
  override val subTitle = ObservableField<String>()
  override val skipButtonText = ObservableField<String>()
  override val closePlayer = SingleLiveEvent<Boolean>()
  override val showSkipButton = ObservableField(false)
  override val movePlayerPosition = SingleLiveEvent<Long>()
  override val bitmovinVideoArguments = SingleLiveEvent<PlayerContract.BitmovinTuple>()

  private val loadingFinished: PublishSubject<Unit> = PublishSubject.create()
  /**
   * BehaviorSubject keeps the latest error code and hands it to the subscriber created in init.
   */
  private val playerErrorSubject: BehaviorSubject<Int> = BehaviorSubject.create()
  protected val subscriptions = CompositeDisposable()
  protected var currentPlayContent: PlayContent = playContent

  init {
    subscribeToPositionUpdates()
    subscribeToPlayerErrorUpdates()

    // zipWith pairs the preferences result with a hideLoading signal, so hideSubtitles is set only
    // after both have arrived, in either order.
    subscriptions.add(
      getPreferences.execute(Unit)
        .zipWith(loadingFinished, { preferences, _ -> preferences })
        .observeOn(schedulerProvider.postExecutionScheduler)
        .subscribe { preferences -> hideSubtitles.value = !preferences.showCaptions })
  }

  override fun onCleared() {
    super.onCleared()
    // Disposes every subscription added here, including the heartbeat and play-flow chains.
    subscriptions.clear()
  }

  override fun preparePlayback() {
    title.set(currentPlayContent.title)
    subTitle.set(currentPlayContent.subTitle)
    skipButtonText.set(currentPlayContent.skipIntro?.cta)
    bitmovinVideoArguments.value = PlayerContract.BitmovinTuple(
      currentPlayContent.isLive,
      currentPlayContent
    )

    // On API level 24 and below, CBCS-encrypted streams are removed; streams is reassigned, so
    // they stay out for later calls too.
    if(Util.SDK_INT <= 24) {
      currentPlayContent.streams = currentPlayContent.streams.filter {
        it.encryptionScheme != EncryptionScheme.CBCS
      }
    }

    // Marking the stream played makes each later call take the next one. With streams A and B, the
    // first call plays A, a DRM exception plays B, and a third call finds none and shows the error
    // dialog.
    streamToPlay = currentPlayContent.streams.firstOrNull { !it.played }
    streamToPlay?.played = true

    if(streamToPlay == null) {
      showPlayerErrorDialog.value = true
      FirebaseCrashlytics.getInstance().setCustomKey("title",currentPlayContent.title)
      FirebaseCrashlytics.getInstance().recordException(Throwable(STREAM_ERROR))
    } else {
      startPlay.value =
        PlayerContract.PlayerTuple(
          streamToPlay!!,
          currentPlayContent
        )
    }
  }

  override fun showLoading() {
    isLoading.set(true)
  }

  override fun hideLoading() {
    isLoading.set(false)
    loadingFinished.onNext(Unit)
  }

  override fun onPlayerReady() {
    // The content plays, so a later 403 gets its own single retry.
    alreadyRetriedOnce = false
    playerReady.value = true
  }

  override fun onSkipButtonClicked() {
    // Assumes skip-intro data exists, because the button is only shown when showAt and
    // showDuration are set; the `!!` throws otherwise.
    val skipIntro = currentPlayContent.skipIntro!!
    // For example, skipTo 90 moves the player to 90000 ms.
    movePlayerPosition.value = convertToMilliSeconds(skipIntro.skipTo.value)
    showSkipButton.set(false)
  }

  override fun saveCaptionsVisibility(isVisible: Boolean) {
    subscriptions.add(
      saveCaptionsVisibility.execute(isVisible)
        .observeOn(schedulerProvider.postExecutionScheduler)
        .subscribe()
    )
  }

  override fun onPlayerError(responseCode: Int) {
    // The error is routed through the subject, so handlePlayerError runs on the post-execution
    // scheduler.
    playerErrorSubject.onNext(responseCode)
  }

  override fun onDrmException() {
    // Re-running preparation picks the next unplayed stream, or shows the error dialog when none
    // is left.
    preparePlayback()
  }

  override fun onBackButtonClicked() {
    closePlayer.value = true
  }

  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
    this.isInPictureInPictureMode = isInPictureInPictureMode
    // Leaving picture-in-picture does not bring the button back; only the next position update
    // recomputes it.
    if (isInPictureInPictureMode) {
      showSkipButton.set(false)
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  internal fun subscribeToPositionUpdates() {
    // distinctUntilChanged ignores repeated positions. switchMap drops a pending heartbeat when a
    // new position arrives. An error ends the chain, which is why the error handler may subscribe
    // again.
    subscriptions.add(positionUpdated.distinctUntilChanged()
      .switchMap {
        setSkipButtonVisibility(it)
        if (it % HEART_BEAT_INTERVAL == 0L) {
          sendHeartbeat(it)
        } else {
          Observable.empty()
        }
      }
      .observeOn(schedulerProvider.postExecutionScheduler)
      .subscribe({ }) { e ->
        doOnHeartbeatError(e) {
          subscribeToPositionUpdates()
        }
      }
    )
  }

  private fun setSkipButtonVisibility(position: Long) {
    val skipIntro = currentPlayContent.skipIntro
    val showAtSeconds = skipIntro?.showAt?.value
    val showDurationSeconds = skipIntro?.showDuration?.value
    // The window is half-open: with showAt 5 and showDuration 10, the button shows for positions 5
    // to 14.
    val shouldShowSkipButton = showAtSeconds != null
      && showDurationSeconds != null
      && ((showAtSeconds <= position) && (position < (showAtSeconds + showDurationSeconds)))
    showSkipButton.set(shouldShowSkipButton && !isInPictureInPictureMode)
  }

  private fun subscribeToPlayerErrorUpdates() {
    subscriptions.add(playerErrorSubject.observeOn(schedulerProvider.postExecutionScheduler)
      .subscribe { handlePlayerError(it) }
    )
  }

  protected open fun handlePlayerError(responseCode: Int) {
    // A 403 re-runs the play flow once. The flag is cleared only when the player is ready, so a
    // 403 that keeps coming before then shows the error dialog.
    if (responseCode == 403 && !alreadyRetriedOnce) {
      alreadyRetriedOnce = true
      play()
    } else {
      showPlayerErrorDialog.value = true
    }
  }

  /**
   * A ConflictError publishes its messages to kickOut and does not resubscribe, so heartbeats
   * stop. Any other error is recorded and position tracking restarts.
   */
  protected open fun doOnHeartbeatError(throwable: Throwable, resubscribeFunction: () -> Unit) {
    if (throwable is ConflictError) {
      kickOut.value = throwable.messages.joinToString(",")
    } else {
      FirebaseCrashlytics.getInstance().recordException(throwable)
      resubscribeFunction()
    }
  }

  /**
   * Asks the play flow for an auto-play action. A PlayContent result replaces the current content
   * and restarts preparation with its streams; any other action shows the error dialog.
   */
  private fun play() {
    subscriptions.add(
      playFlow.execute(
        PlayFlowParams(
          currentPlayContent.playListId,
          currentPlayContent.currentContext,
          PlayBehaviour.AUTO_PLAY
        )
      )
        .observeOn(schedulerProvider.postExecutionScheduler)
        .subscribe({ action ->
        if (action is PlayContent) {
          currentPlayContent = action
          preparePlayback()
        } else {
          showPlayerErrorDialog.value = true
        }
      }, errorHandler::onError)
    )
  }

  /**
   * Turns seconds into milliseconds for movePlayerPosition.
   */
  private fun convertToMilliSeconds(seconds: Int) = (seconds * 1000).toLong()

  /**
   * Each subclass supplies the heartbeat request; its errors are handled by doOnHeartbeatError.
   */
  abstract fun sendHeartbeat(positionInSeconds: Long): Observable<Unit>
}
