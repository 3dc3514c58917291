/*
 * Turns the screen's actions into calls on the email-change and session use cases, then reports
 * the results as state changes and one-shot effects. The email given to the constructor is copied
 * into state once, at creation. Errors from either coroutine go to the shared error handler, and
 * the remaining steps in that block are skipped.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changeEmail

import androidx.lifecycle.viewModelScope

import com.norrivan.domain.useCase.ChangeEmail
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailAction
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailEffect
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailEffect.NavigateToSettings
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailEffect.OpenContactWebView
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class ChangeEmailViewModel(
    private val userEmail: String,
    private val changeEmail: ChangeEmail,
    private val getSession: GetSession,
    private val errorHandler: ErrorHandler
) : BaseViewModel<ChangeEmailAction, ChangeEmailState, ChangeEmailEffect>() {

    /**
     * Replaces the empty default email with the constructor's value, and every other field keeps
     * its default.
     */
    init {
        setState { copy(email = userEmail) }
    }

    override fun setInitialState(): ChangeEmailState {
        return ChangeEmailState()
    }

    override fun handleViewAction(action: ChangeEmailAction) {
        when (action) {
            // Emits two effects back to back: first the contact web view, then navigation to
            // settings.
            ChangeEmailAction.ContactSupportClicked -> {
                setEffect { OpenContactWebView }
                setEffect { NavigateToSettings }
            }

            ChangeEmailAction.SendEmailButtonClicked -> {
                // The popup flag is set only after changeEmail returns; if that call throws,
                // onError runs and the popup stays hidden.
                runCoroutine(
                    scope = viewModelScope,
                    block = {
                        changeEmail.invoke(Unit)
                        setState { copy(showEmailSentPopup = true) }
                    },
                    onError = errorHandler::onError
                )
            }

            ChangeEmailAction.CloseEmailPopup -> {
                // Session invalidation runs first, so if it fails there is neither navigation nor
                // a popup reset. The popup is hidden only after the navigation effect has been
                // emitted.
                runCoroutine(
                    scope = viewModelScope,
                    block = {
                        getSession.invalidate()
                        setEffect { NavigateToSettings }
                        setState { copy(showEmailSentPopup = false) }
                    },
                    onError = errorHandler::onError
                )
            }
        }
    }

}
