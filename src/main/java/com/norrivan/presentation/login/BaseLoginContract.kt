/*
 * Declares the login screen contract: the view model exposes error texts, toggles and login status
 * as state flows, pushes URLs to open through a shared flow, and takes user actions through its
 * methods.
 */
package com.norrivan.presentation.login

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface BaseLoginContract {
    interface View

    interface ViewModel {
        val credentials: CredentialsViewModel
        val globalErrorMessages: StateFlow<String>
        val passwordErrorMessages: StateFlow<String>
        val emailErrorMessages: StateFlow<String>
        /**
         * A shared flow, not a state flow, so each URL is a one-off event rather than a held
         * value.
         */
        val navigateToUrl: SharedFlow<String>
        val isGoogleSignInAvailable: StateFlow<Boolean>
        val loginButtonEnabled: StateFlow<Boolean>
        val isPasswordTextVisible: StateFlow<Boolean>
        val isLoggedIn: StateFlow<Boolean>

        fun onLogin()
        fun onForgotYourPassword()
        fun onShowPasswordClicked()
        fun onHidePasswordClicked()
        fun sendScreenEvent()
    }
}
