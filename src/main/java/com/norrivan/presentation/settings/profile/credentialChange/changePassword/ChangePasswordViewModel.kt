/*
 * Drives the change-password screen. The send-email action calls the ChangePassword use case and
 * shows a popup with the returned message. Closing that popup invalidates the session and uses the
 * result to choose between closing the screen and going to login. State changes go through
 * copy-based setState calls, and navigation goes out as effects. Both coroutine blocks pass
 * failures to errorHandler.onError.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changePassword

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.ChangePassword
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract.ChangePasswordAction
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract.ChangePasswordEffect
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract.ChangePasswordEffect.CloseScreen
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract.ChangePasswordEffect.NavigateToLoginScreen
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract.ChangePasswordState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class ChangePasswordViewModel(
    private val userEmail: String,
    private val changePassword: ChangePassword,
    private val getSession: GetSession,
    private val errorHandler: ErrorHandler
) : BaseViewModel<ChangePasswordAction, ChangePasswordState, ChangePasswordEffect>() {

    init {
        // Only the email changes here; the other fields keep the defaults from
        // ChangePasswordState.
        setState { copy(email = userEmail) }
    }

    override fun setInitialState() = ChangePasswordState()

    override fun handleViewAction(action: ChangePasswordAction) = when (action) {
        ChangePasswordAction.CloseEmailPopup -> runCoroutine(viewModelScope, {
            // The session returned by invalidate() picks the target: no user leads to the login
            // screen, otherwise the screen just closes.
            val hasUser = getSession.invalidate().extractData().hasUser
            if (!hasUser) {
                setEffect { NavigateToLoginScreen }
            } else {
                setEffect { CloseScreen }
            }
        }, errorHandler::onError).also {
            // Hiding the popup sits in also, after runCoroutine returns, so it is not placed
            // inside the session check.
            setState { copy(showEmailSentPopup = false) }
        }

        ChangePasswordAction.SendEmailButtonClicked -> startChangePasswordFlow()
    }

    private fun startChangePasswordFlow() {
        runCoroutine(viewModelScope, {
            val response = changePassword(Unit).extractData().message
            // This is reached only after extractData has returned, so the popup appears together
            // with the message.
            setState { copy(showEmailSentPopup = true, responseMessage = response) }

        }, errorHandler::onError)
    }
}
