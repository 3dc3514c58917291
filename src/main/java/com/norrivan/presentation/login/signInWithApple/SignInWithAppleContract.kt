/*
 * Declares the screen's UI state, its single incoming action and its one-off side effects. The
 * effects cover closing the startup activity with or without a user, showing a toast, returning to
 * login with an error and opening plan selection.
 */
package com.norrivan.presentation.login.signInWithApple

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface SignInWithAppleContract {

    /**
     * Both URLs default to empty strings until they are set.
     */
    data class AppleSignInState(
        val authUrl: String = "", val redirectUrl: String = ""
    ): UiState

    sealed class AppleSignInAction: ViewAction {
        /**
         * errorMessage defaults to empty, so a status can be sent without any error text.
         */
        data class StatusReceived(val status: String, val errorMessage: String = ""): AppleSignInAction()
    }

    sealed class AppleSignInEffect: ViewSideEffect {
        data object CloseStartupActivityWithUser: AppleSignInEffect()
        data object CloseStartupActivity: AppleSignInEffect()
        data class ShowToastMessage(val message: String): AppleSignInEffect()
        data class NavigateToLogin(val errorMessage: String): AppleSignInEffect()
        data object NavigateToChoosePlanScreen: AppleSignInEffect()
    }
}
