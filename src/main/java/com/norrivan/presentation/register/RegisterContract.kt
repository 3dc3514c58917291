/*
 * Defines the register screen's contract: the actions it can send, the one-off effects it can
 * receive, and the state it shows, each built on the shared ViewAction, ViewSideEffect and UiState
 * types.
 */
package com.norrivan.presentation.register

import androidx.annotation.StringRes
import com.norrivan.domain.model.LegalUrls
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface RegisterContract {
    sealed class RegisterAction : ViewAction {
        data class EmailValueChanged(val newValue: String) : RegisterAction()
        data class PasswordValueChanged(val newValue: String) : RegisterAction()
        data object ContinueClicked : RegisterAction()
        data object AccountConflictDialogDismissed : RegisterAction()
        data object LoginClicked : RegisterAction()
        data class LegalUrlClicked(val url: String, @StringRes val nameResId: Int) : RegisterAction()
        data class IdTokenReceived(val token: String) : RegisterAction()
        data object OnResume : RegisterAction()
    }

    sealed class RegisterEffect : ViewSideEffect {
        data class ShowToastMessage(val message: String) : RegisterEffect()
        /**
         * Parameterless cases are data objects, so each has one instance with equality and a
         * readable toString.
         */
        data object NavigateToChooseMso : RegisterEffect()
        data object NavigateToChoosePlan : RegisterEffect()
        data object NavigateToLogin : RegisterEffect()
        data class NavigateToWebView(val url: String, @StringRes val nameResId: Int) : RegisterEffect()
        data object CloseActivityWithUser : RegisterEffect()
    }

    /**
     * A fresh state starts with isLoading true, empty strings and null legalUrls; as a data class
     * it can be changed through copy.
     */
    data class RegisterUiState(
        val email: String = "",
        val password: String = "",
        val globalErrorMessage: String = "",
        val emailErrorMessage: String = "",
        val passwordErrorMessage: String = "",
        val legalUrls: LegalUrls? = null,
        val passwordIndications: String = "",
        val accountConflictErrorMessage: String = "",
        val isLoading: Boolean = true,
    ) : UiState
}
