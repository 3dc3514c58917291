/*
 * Turns play requests into one-shot navigation effects and into dialog state for the screens built
 * on this view model. setPlayAction takes each UI action; most of them call handleOnPlay, which
 * runs the PlayFlow use case in viewModelScope and passes the resulting PlayFlowAction to
 * handlePlayFlowAction. That dispatcher either sends a PlayEffect through a channel or reduces
 * PlayState. For provider confirmation it first builds a web URL from the session token and the
 * selected environment. Follow-up actions reuse the playlist id stored by the last completed play
 * flow, so they rely on an earlier Play.
 */
package com.norrivan.presentationcommon.builders

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.model.Environment
import com.norrivan.domain.model.MsoUrlParameters
import com.norrivan.domain.playFlowActions.BrowsePlayFlow
import com.norrivan.domain.playFlowActions.ConfirmProviderPlayFlow
import com.norrivan.domain.playFlowActions.ContinuePlay
import com.norrivan.domain.playFlowActions.NoopPlayFlow
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.OpenUrlPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.playFlowActions.StartBillingPlayFlow
import com.norrivan.domain.playFlowActions.UnlinkProviderPlayFlow
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.PlayContract.PlayEffect
import com.norrivan.presentationcommon.builders.PlayContract.PlayState
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Gives subclasses the shared play handling, while their own Action, UiState and Effect types pass
 * straight through to BaseViewModel.
 */
abstract class BasePlayViewModel<
        Action : ViewAction,
        UiState : com.norrivan.presentationcommon.builders.UiState,
        Effect : ViewSideEffect,
        >(
    private val playFlow: PlayFlow,
    private val getSession: GetSession,
    private val environmentDataStore: EnvironmentDataStore,
    private val errorHandler: ErrorHandler
) : BaseViewModel<Action, UiState, Effect>() {

    /**
     * Only getMsoUrlParameters reads these top-level domains when it builds the provider
     * confirmation URL.
     */
    companion object {
        const val QA_ENVIRONMENT_TLD = ".services"
        const val DEFAULT_TLD = ".com"
    }

    // --- One-shot UI events (navigation) ---
    private val _playEffect = Channel<PlayEffect>()
    /**
     * receiveAsFlow hands each effect to a single collector, and the default Channel() has no
     * buffer, so a send waits until the UI collects it.
     */
    val playEffect: Flow<PlayEffect> = _playEffect.receiveAsFlow()

    // --- State ---
    private val _playState = MutableStateFlow(PlayState())
    val playState: StateFlow<PlayState> = _playState

    /**
     * Starts empty and is written only after a play flow has been handled, so replay actions sent
     * before any Play run with an empty id.
     */
    private var playlistId: String = ""
    // --------------------------------------------------------------------------------
    // State & Event handling
    // --------------------------------------------------------------------------------
    fun setPlayAction(action: PlayAction) {
        // Replay actions (ActionClicked, PlayAfterLogin, OnMsoConfirmed) reuse the stored
        // playlistId, not an id carried by the action.
        when (action) {
            is PlayAction.Play -> {
                handleOnPlay(
                    action.playlistId,
                    action.continuationContext,
                    action.playBehaviour,
                    action.heartbeatToken
                )
            }

            is PlayAction.ActionClicked -> {
                // The notice is cleared before the replay so the dialog closes, even if the new
                // flow fails.
                setPlayState { copy(showNotice = null) }
                // Passes DEFAULT explicitly, unlike the other replays, which fall back to
                // handleOnPlay's AUTO_PLAY default.
                handleOnPlay(playlistId, action.continuationContext, PlayBehaviour.DEFAULT)
            }

            is PlayAction.HandlePlayFlowAction -> handlePlayFlowAction(action.playFlowAction)

            is PlayAction.PlayAfterLogin -> {
                // Replays with an empty continuation context, AUTO_PLAY behaviour and no heartbeat
                // token.
                handleOnPlay(playlistId, "")
            }

            is PlayAction.NoticeDismissed -> setPlayState { copy(showNotice = null) }

            is PlayAction.ConfirmMsoWebViewDismissed -> setPlayState { copy(confirmMsoWebViewUrl = null) }
            is PlayAction.OnMsoConfirmed -> {
                // The web view URL is cleared before replaying, so the confirmation page closes
                // first.
                setPlayState { copy(confirmMsoWebViewUrl = null) }
                handleOnPlay(playlistId, "")
            }
        }
    }

    /**
     * Handles the "play" event by invoking the play flow orchestration.
     *
     * This function initiates the `PlayFlow` use case to determine the subsequent action
     * (e.g., playing content, navigating to login, showing a notice) for a given playlist.
     * It runs within the `viewModelScope` and updates the UI state accordingly.
     *
     * @param playlistId The ID of the playlist to play.
     * @param continuationContext The context passed between API calls for state continuity.
     * @param heartbeatToken A token passed to the player for reporting session state.
     */
    private fun handleOnPlay(
        playlistId: String,
        continuationContext: String,
        playBehaviour: PlayBehaviour = PlayBehaviour.AUTO_PLAY,
        heartbeatToken: String = ""
    ) {
        // playlistId is assigned only after handlePlayFlowAction returns, so if the use case or
        // extraction throws, the previous id stays and the error goes to errorHandler.
        runCoroutine(viewModelScope,
            block = {
                val playFlowResult = extractData(
                    playFlow(PlayFlowParams(playlistId, continuationContext, playBehaviour))
                )
                handlePlayFlowAction(playFlowResult, heartbeatToken = heartbeatToken)
                this.playlistId = playlistId
            },
            onError = errorHandler::onError
        )
    }

    private fun handlePlayFlowAction(
        playFlowAction: PlayFlowAction,
        continuationContext: String = "",
        heartbeatToken: String = ""
    ) {
        when (playFlowAction) {
            is LoginPlayFlow -> {
                setPlayEffect {
                    PlayEffect.NavigateToLogin
                }
            }
            is StartBillingPlayFlow -> {
                setPlayEffect {
                    PlayEffect.NavigateToOffers
                }
            }
            is PlayContent -> {
                // The context is taken from this method's argument, which defaults to empty;
                // handleOnPlay does not pass one.
                playFlowAction.currentContext = continuationContext
                var updatedAction = playFlowAction
                // An empty token keeps the action as returned; a token such as "abc" replaces it
                // with a copy that carries "abc".
                if (heartbeatToken.isNotEmpty()) {
                    updatedAction = playFlowAction.copy(heartbeatToken = heartbeatToken)
                }
                setPlayEffect {
                    PlayEffect.NavigateToPlayer(updatedAction)
                }
            }
            is ShowNoticePlayFlow -> {
                // The notice stays in state until NoticeDismissed or ActionClicked sets it back to
                // null.
                setPlayState { copy(showNotice = playFlowAction) }
            }
            is OpenUrlPlayFlow -> {
                setPlayEffect {
                    PlayEffect.OpenBrowser(playFlowAction.url)
                }
            }
            is ConfirmProviderPlayFlow -> {
                // Reading the session and the environment needs suspend calls, so the URL is built
                // in its own coroutine. It then stays in state until ConfirmMsoWebViewDismissed or
                // OnMsoConfirmed clears it.
                runCoroutine(viewModelScope, {
                    val msoUrlParameters = getMsoUrlParameters()
                    setPlayState {
                        copy(
                            confirmMsoWebViewUrl = buildMsoUrl(
                                playFlowAction.msoName, msoUrlParameters
                            )
                        )
                    }
                }, errorHandler::onError)
            }

            is UnlinkProviderPlayFlow -> refreshUserSession()
            is BrowsePlayFlow -> setPlayEffect {
                PlayEffect.NavigateToHome
            }
            // Nothing to do: playback goes on as it is.
            is ContinuePlay, is NoopPlayFlow -> Unit
        }
    }

    // --------------------------------------------------------------------------------
    // Update State flows
    // --------------------------------------------------------------------------------
    private fun setPlayEffect(builder: () -> PlayEffect) {
        // The builder runs at once on the caller's thread. Only the send is launched, so callers
        // never suspend while the channel waits for a collector.
        val effectValue = builder()
        viewModelScope.launch { _playEffect.send(effectValue) }
    }

    private fun setPlayState(reducer: PlayState.() -> PlayState) {
        // Swaps in the copy the reducer returns; fields the reducer does not touch keep their
        // current values.
        _playState.value = playState.value.reducer()
    }

    /**
     * Only invalidates the session; no effect or state change follows, so the screen stays as it
     * is.
     */
    private fun refreshUserSession() {
        runCoroutine(
            viewModelScope,
            {
                getSession.invalidate()
            },
            onError = errorHandler::onError
        )
    }

    private fun buildMsoUrl(msoName: String, msoUrlParameters: MsoUrlParameters): String {
        return "https://${msoUrlParameters.apiEnvironmentUrl}.streamsite${msoUrlParameters.tld}/v2/user_session/new?return_url=streamingapp://navigate/home&mso_name=${msoName}&X-Session-Token=${msoUrlParameters.session}"
    }

    private suspend fun getMsoUrlParameters(): MsoUrlParameters {
        val session = extractData(
            getSession(Unit)
        )
        // first() takes the environment currently stored and then stops collecting.
        val environment = environmentDataStore.getEnvironment().first()
        // Any environment whose url differs from PROD's gets QA_ENVIRONMENT_TLD; the PROD url gets
        // DEFAULT_TLD.
        return MsoUrlParameters(
            session.sessionToken,
            environment.url,
            if (environment.url != Environment.PROD.url) {
                // Everything other than prod goes into .services
                QA_ENVIRONMENT_TLD
            } else
                DEFAULT_TLD
        )
    }
}
