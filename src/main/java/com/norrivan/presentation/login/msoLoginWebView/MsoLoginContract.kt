/*
 * Defines the login screen's contract: a state with no data, one action for a finished web login,
 * and one effect that closes the screen.
 */
package com.norrivan.presentation.login.msoLoginWebView

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

internal class MsoLoginContract {

    object MsoLoginState : UiState

    sealed class MsoLoginAction : ViewAction {
        data object OnLoginCompleted : MsoLoginAction()
    }

    sealed class MsoLoginEffect : ViewSideEffect {
        /**
         * Carries whether the refreshed session is entitled.
         */
        data class CloseActivity(
            val entitled: Boolean
        ) : MsoLoginEffect()
    }
}
