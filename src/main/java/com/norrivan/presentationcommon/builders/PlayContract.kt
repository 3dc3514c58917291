/*
 * Defines the play flow's messages: actions the view sends in, one-off effects it receives for
 * navigation or opening a browser, and a state with an optional notice and an optional web view
 * URL. Each set is a sealed class, so a `when` over it can be exhaustive.
 */
package com.norrivan.presentationcommon.builders

import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.repository.PlayBehaviour

/**
 * Actions, side effects and UI state of the play flow.
 */
interface PlayContract {

    sealed class PlayAction : ViewAction {
        data object PlayAfterLogin : PlayAction()
        /**
         * Only playlistId is required; continuationContext and heartbeatToken default to empty
         * strings and playBehaviour to PlayBehaviour.DEFAULT.
         */
        data class Play(
            val playlistId: String,
            val continuationContext: String = "",
            val playBehaviour: PlayBehaviour = PlayBehaviour.DEFAULT,
            val heartbeatToken: String = ""
        ) : PlayAction()
        data object NoticeDismissed : PlayAction()
        data class ActionClicked(val continuationContext: String) : PlayAction()
        data object OnMsoConfirmed : PlayAction()
        data object ConfirmMsoWebViewDismissed : PlayAction()
        data class HandlePlayFlowAction(val playFlowAction: PlayFlowAction) : PlayAction()
    }

    sealed class PlayEffect : ViewSideEffect {
        data class NavigateToPlayer(val playContent: PlayContent) : PlayEffect()
        data class OpenBrowser(val url: String) : PlayEffect()
        data object NavigateToLogin : PlayEffect()
        data object NavigateToOffers : PlayEffect()
        data object NavigateToHome : PlayEffect()
    }

    /**
     * Both fields default to null, so PlayState() shows neither a notice nor the MSO web view.
     */
    data class PlayState(
        val showNotice: ShowNoticePlayFlow? = null,
        val confirmMsoWebViewUrl: String? = null
    ) : UiState

    companion object {
        const val PLAYABLE_SCREEN = "playableScreen"
    }
}
