/*
 * Defines the state, user actions and one-shot effects passed between the change-email screen and
 * its view model, which turns each action into state updates or effects.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changeEmail

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ChangeEmailContract {

    /**
     * Starts with the popup hidden and an empty email, and the view model fills in the email from
     * its constructor value right after creation.
     */
    data class ChangeEmailState(
        val showEmailSentPopup: Boolean = false,
        val email: String = ""
    ) : UiState

    sealed class ChangeEmailAction : ViewAction {
        data object ContactSupportClicked : ChangeEmailAction()
        data object SendEmailButtonClicked : ChangeEmailAction()
        data object CloseEmailPopup : ChangeEmailAction()
    }

    sealed class ChangeEmailEffect : ViewSideEffect {
        data object OpenContactWebView : ChangeEmailEffect()
        data object NavigateToSettings : ChangeEmailEffect()
    }

}
