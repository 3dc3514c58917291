/*
 * Declares the delete-account screen's state, its user actions and its effects on top of the
 * shared UiState, ViewAction and ViewSideEffect types. The state holds three optional results.
 * Every action except the popup dismissal carries a DeleteAccountActionType, and every effect is a
 * data object with no payload.
 */
package com.norrivan.presentation.settings.deleteAccount

import com.norrivan.domain.model.deleteAccount.DeleteAccountActionType
import com.norrivan.domain.model.deleteAccount.PreviewDeleteAccountResponse
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountFailure
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountSuccess
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface DeleteAccountContract {

    /**
     * Each field defaults to null, so DeleteAccountUiState() is the empty state and each result
     * can be set on its own through copy.
     */
    data class DeleteAccountUiState(
        val previewAccountDeletionData: PreviewDeleteAccountResponse? = null,
        val deleteAccountSuccessData: RequestDeleteAccountSuccess? = null,
        val deleteAccountConflict: RequestDeleteAccountFailure? = null
    ) : UiState
    sealed class DeleteAccountAction : ViewAction {
        data object DismissDeleteAccountConflictPopup : DeleteAccountAction()
        /**
         * These three actions carry the same type under different property names (action,
         * actionType and deleteAccountActionType), so callers must use each name as declared.
         */
        data class DeleteAccountConfirmClicked(
            val action: DeleteAccountActionType,
        ) : DeleteAccountAction()

        data class PrimaryActionClicked(
            val actionType: DeleteAccountActionType
        ) : DeleteAccountAction()

        data class SecondaryActionClicked(
            val deleteAccountActionType: DeleteAccountActionType
        ) : DeleteAccountAction()
    }

    /**
     * Effects are data objects, so two instances of the same effect are always equal.
     */
    sealed class DeleteAccountEffect : ViewSideEffect {
        data object NavigateBackToSettings : DeleteAccountEffect()
        data object GetToNextScreen : DeleteAccountEffect()
        data object CloseDeleteAccountScreen : DeleteAccountEffect()
        data object ShowConfirmationMailSentScreen : DeleteAccountEffect()
        data object OpenGooglePlaySubscriptionScreen : DeleteAccountEffect()
    }
}
