/*
 * Declares the change-password screen's contract: two user actions, a state holding popup
 * visibility, the response message and the user's email, and two one-shot navigation effects.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changePassword

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ChangePasswordContract {

    sealed class ChangePasswordAction : ViewAction {
        data object SendEmailButtonClicked : ChangePasswordAction()
        data object CloseEmailPopup : ChangePasswordAction()
    }

    /**
     * Defaults give a hidden popup and an empty message and email; the view model fills in the
     * email at start and sets the message when it shows the popup.
     */
    data class ChangePasswordState(
        val showEmailSentPopup: Boolean = false,
        val responseMessage: String = "",
        val email:String = ""
    ) : UiState

    sealed class ChangePasswordEffect : ViewSideEffect {
        data object CloseScreen : ChangePasswordEffect()
        data object NavigateToLoginScreen : ChangePasswordEffect()
    }
}
