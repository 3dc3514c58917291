/*
 * Declares the login screen's contract as three related types: actions implementing ViewAction, a
 * state implementing UiState and side effects implementing ViewSideEffect. The action type covers
 * form edits, button taps, a resume event and values such as tokens or messages passed in from
 * outside. The state type is one immutable data class, and the effect type covers one-off outcomes
 * such as toasts, closing the startup activity and navigation.
 */
package com.norrivan.presentation.login

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface LoginContract {
    /**
     * Cases without a payload are data objects, so each has a single instance and a readable
     * toString.
     */
    sealed class LoginAction : ViewAction {
        data object LoginClicked : LoginAction()
        data object BackButtonClicked : LoginAction()
        data object ForgotYourPasswordClicked : LoginAction()
        data object SignInWithAppleButtonClicked : LoginAction()
        data class FaqsClicked(val url: String) : LoginAction()
        data class AmazonAccessTokenReceived(val accessToken: String) : LoginAction()
        data object OnResume : LoginAction()
        data object SeeAvailableOffersClicked : LoginAction()
        data class GoogleIdTokenReceived(val token: String) : LoginAction()
        data class ErrorMessageReceived(val message: String) : LoginAction()
        data class EmailValueChanged(val newValue: String) : LoginAction()
        data class PasswordValueChanged(val newValue: String) : LoginAction()
    }

    /**
     * Because isLoading defaults to true, a freshly constructed state counts as loading until a
     * copy sets it to false.
     */
    data class LoginUiState(
        val email: String = "",
        val password: String = "",
        val globalErrorMessage: String = "",
        val emailErrorMessage: String = "",
        val passwordErrorMessage: String = "",
        val faqsUrl: String = "",
        val isLoading: Boolean = true,
        val ageRestricted: Boolean = false
    ) : UiState

    sealed class LoginEffect : ViewSideEffect {
        data class ShowToastMessage(val message: String) : LoginEffect()
        data object CloseStartupActivityWithUser : LoginEffect()
        data object CloseStartupActivity : LoginEffect()
        /**
         * Because startPurchase defaults to false, NavigateToChoosePlanScreen() and
         * NavigateToChoosePlanScreen(false) are equal data class values.
         */
        data class NavigateToChoosePlanScreen(val startPurchase: Boolean = false) : LoginEffect()
        data class OpenBrowser(val url: String) : LoginEffect()
        data class NavigateToWebView(val url: String) : LoginEffect()
        data object NavigateToSignInWithAppleScreen : LoginEffect()
    }
}
