/*
 * Runs play requests for a details screen: play executes the play-flow interactor for a playlist
 * and turns each resulting action into a one-shot event for the hosting fragment. Those events
 * open the player, the trailer player, login, a notice or a URL. The last playlistId and
 * continuationContext are kept so the request can be repeated after login. Subscriptions live in a
 * CompositeDisposable that onCleared clears, and playTrailer also enqueues a select-content
 * analytics event for movies and series.
 */
package com.norrivan.presentation.core

import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.EntitlementsError
import com.norrivan.domain.model.Media
import com.norrivan.domain.model.MovieDetails
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.Series
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.PlayFlowParams
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.OpenUrlPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.presentation.player.toPlayContent
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class PlayViewModel(
    private val playFlow: PlayFlowInteractor,
    private val trackEvent: TrackEventInteractor,
    private val errorHandler: ErrorHandler,
    private val schedulerProvider: SchedulerProvider
) : ViewModel(), PlayContract.ViewModel {
    override var media: Media? = null
    /**
     * Becomes true after any PlayContent is dispatched, and nothing here sets it back to false.
     */
    private var shouldAskForFeedback = false

    override val navigateToPlay = SingleLiveEvent<PlayContent>()
    override val navigateToTrailerPlayer = SingleLiveEvent<PlayContent>()
    override val navigateToStartup = SingleLiveEvent<LoginPlayFlow>()
    override val showEntitlementsError = SingleLiveEvent<EntitlementsError>()
    override val openUrl = SingleLiveEvent<String>()
    override val showNotice = SingleLiveEvent<ShowNoticePlayFlow>()

    /**
     * Written only by play, so after a login redirect the fragment can read these values to repeat
     * the same request.
     */
    override var continuationContext = ""
        private set
    override var playlistId = ""
        private set

    private val subscriptions = CompositeDisposable()

    override fun shouldAskForFeedback(): Boolean {
        return shouldAskForFeedback
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

    override fun playTrailer() {
        // A null media yields a null value here, and the type check below then gives UNKNOWN, so
        // no analytics event is sent.
        navigateToTrailerPlayer.value = media?.toPlayContent()

        val itemType = when(media) {
            is MovieDetails -> CollectionItemType.MOVIE
            is Series -> CollectionItemType.SERIES
            else -> CollectionItemType.UNKNOWN
        }
        // Position is always 0, and only MOVIE and SERIES lead to an enqueued event.
        sendSelectContentEvent(itemType,0, navigateToPlay.value?.trackingId,navigateToPlay.value?.title)

    }

    override fun play(playlistId: String, continuationContext: String) {
        // Stored before the flow runs, so they are already set if the flow ends in a login
        // redirect.
        this.continuationContext = continuationContext
        this.playlistId = playlistId
        // Each emitted action is handled on the post-execution scheduler with this call's
        // continuationContext. Errors go to the generic error handler, not to
        // handleEntitlementsError.
        playFlow.execute(PlayFlowParams(playlistId, continuationContext))
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe(
                { handlePlayFlowAction(it, currentContext = continuationContext) },
                errorHandler::onError
            ).run {
                // Kept until onCleared, so a flow still running stops delivering once the view
                // model is cleared.
                subscriptions.add(this)
            }
    }

    /**
     * A function value that routes errors: an EntitlementsError opens the entitlements dialog, and
     * anything else goes to the generic handler.
     */
    override val handleEntitlementsError: (Throwable) -> Unit = {
        if (it is EntitlementsError) {
            showEntitlementsError.value = it
        } else {
            errorHandler.onError(it)
        }
    }

    override fun handlePlayFlowAction(playFlowAction: PlayFlowAction?, isLive: Boolean, currentContext: String) {
        when (playFlowAction) {
            is LoginPlayFlow -> {
                // Posts a new LoginPlayFlow instead of the received one. The fragment's observer
                // uses the event only as a signal.
                navigateToStartup.value = LoginPlayFlow()
            }
            is PlayContent -> {
                // Mutates the action so the player gets the context of the request that produced
                // it. Actions from PlayableFragment's launcher get an empty context.
                playFlowAction.currentContext = currentContext
                // TRAILER goes to the trailer player, and every other PlayContentType goes to
                // navigateToPlay.
                when (playFlowAction.type) {
                    PlayContentType.TRAILER -> navigateToTrailerPlayer.value = playFlowAction
                    else -> navigateToPlay.value = playFlowAction
                }
                shouldAskForFeedback = true
            }
            is ShowNoticePlayFlow -> showNotice.value = playFlowAction
            is OpenUrlPlayFlow -> {
                openUrl.value = playFlowAction.url
            }
            else -> Unit
        }
    }

    private fun sendSelectContentEvent(
        itemType: CollectionItemType?,
        position: Int,
        trailerId: String?,
        shortName :String?
    ) {
        // Kotlin's toString on a null shortName gives the text "null", while a null trailerId
        // becomes an empty string.
        val event = SelectContentEvent.Builder()
            .selectionName(shortName.toString())
            .selectionPosition(position)
            .resourceId(trailerId.orEmpty())
        // Movies and series each get their own selection type and screen, and UNKNOWN or null
        // sends nothing.
        when (itemType) {
            CollectionItemType.MOVIE -> trackEvent.enqueue(
                event
                    .selectionType(SelectionType.MOVIE_DETAILS_PAGE)
                    .screen(EventScreen.MOVIE_DETAILS_PAGE)
                    .build()
            )
            CollectionItemType.SERIES -> trackEvent.enqueue(
                event
                    .selectionType(SelectionType.SHOW_DETAILS_PAGE)
                    .screen(EventScreen.SHOW_DETAILS_PAGE)
                    .build()
            )
            else -> Unit
        }
    }
}
