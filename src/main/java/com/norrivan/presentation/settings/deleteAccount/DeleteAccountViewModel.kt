/*
 * Runs the account-deletion screen. It loads a deletion preview into UI state as soon as it is
 * created, then turns button clicks into navigation effects or a deletion request. Actions come in
 * through handleViewAction. Use-case results are written into state with setState copies, while
 * one-off navigation is sent with setEffect. Both requests run through runCoroutine on
 * viewModelScope and send failures to errorHandler. The exception is an UnauthorizedError while
 * loading the preview, which sends the user back to settings instead.
 */
package com.norrivan.presentation.settings.deleteAccount

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.deleteAccount.DeleteAccountActionType
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountFailure
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountSuccess
import com.norrivan.domain.useCase.deleteAccount.PreviewAccountDeletion
import com.norrivan.domain.useCase.deleteAccount.RequestAccountDeletion
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountAction
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountAction.DeleteAccountConfirmClicked
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountAction.DismissDeleteAccountConflictPopup
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountAction.PrimaryActionClicked
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountAction.SecondaryActionClicked
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountEffect
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountUiState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class DeleteAccountViewModel(
    private val previewAccountDeletion: PreviewAccountDeletion,
    private val requestAccountDeletion: RequestAccountDeletion,
    private val errorHandler: ErrorHandler,
) :
    BaseViewModel<DeleteAccountAction, DeleteAccountUiState, DeleteAccountEffect>() {

    /**
     * The preview request starts at construction, so the view does not need to send any action to
     * trigger it.
     */
    init {
        initializePreviewAccountDeletionScreen()
    }

    /**
     * Later updates replace single fields of this state through copy, so the other fields keep
     * their values.
     */
    override fun setInitialState(): DeleteAccountUiState = DeleteAccountUiState()

    override fun handleViewAction(action: DeleteAccountAction) {
        when (action) {
            is PrimaryActionClicked -> {
                // One primary action covers cancel, continue, cancelling the subscription and
                // sending, chosen by actionType. Any other type does nothing.
                when (action.actionType) {
                    DeleteAccountActionType.CANCEL -> setEffect { DeleteAccountEffect.CloseDeleteAccountScreen }
                    DeleteAccountActionType.CONTINUE -> setEffect { DeleteAccountEffect.GetToNextScreen }
                    // The two effects are emitted in order: the subscription screen is opened
                    // first, then this screen is closed.
                    DeleteAccountActionType.CANCEL_SUBSCRIPTION -> {
                        setEffect { DeleteAccountEffect.OpenGooglePlaySubscriptionScreen }
                        setEffect { DeleteAccountEffect.CloseDeleteAccountScreen }
                    }
                    DeleteAccountActionType.SEND -> requestAccountDeletion()
                    else -> {}
                }
            }

            is SecondaryActionClicked -> {
                // The secondary button closes the screen only for CANCEL or OK and ignores every
                // other type.
                when (action.deleteAccountActionType) {
                    DeleteAccountActionType.CANCEL -> setEffect { DeleteAccountEffect.CloseDeleteAccountScreen }
                    DeleteAccountActionType.OK -> setEffect { DeleteAccountEffect.CloseDeleteAccountScreen }
                    else -> {}
                }
            }

            is DeleteAccountConfirmClicked -> requestAccountDeletion()
            is DismissDeleteAccountConflictPopup -> setState { copy(deleteAccountConflict = null) }
        }
    }

    /**
     * Called both from the SEND primary action and from DeleteAccountConfirmClicked. Each call
     * launches its own coroutine.
     */
    private fun requestAccountDeletion() {
        runCoroutine(viewModelScope, {
            // Exceptions thrown here, including any from extractData, go to errorHandler::onError
            // and leave the state unchanged.
            val response = extractData(requestAccountDeletion(Unit))
            // A success is stored in state before the confirmation-mail effect is emitted. A
            // failure only sets deleteAccountConflict, which stays until
            // DismissDeleteAccountConflictPopup clears it.
            when (response) {
                is RequestDeleteAccountSuccess -> {
                    setState { copy(deleteAccountSuccessData = response) }
                    setEffect { DeleteAccountEffect.ShowConfirmationMailSentScreen }
                }

                is RequestDeleteAccountFailure -> setState { copy(deleteAccountConflict = response) }
            }

        }, errorHandler::onError)
    }

    private fun initializePreviewAccountDeletionScreen() {
        runCoroutine(viewModelScope, {
            val response = extractData(previewAccountDeletion(Unit))
            // The whole preview result replaces previewAccountDeletionData in a single update.
            setState { copy(previewAccountDeletionData = response) }
        }, { throwable ->
            if (throwable is UnauthorizedError) {
                setEffect { DeleteAccountEffect.NavigateBackToSettings }
            } else {
                errorHandler.onError(throwable)
            }
        })
    }

}
