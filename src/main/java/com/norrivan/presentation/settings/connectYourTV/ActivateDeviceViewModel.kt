/*
 * Drives the connect-your-TV screen: each user action arrives in handleViewAction and updates the
 * shared uiState, which starts from a default ActivateDeviceUiState. Editing the code stores it,
 * submitting sends the stored code to activateDevice inside runCoroutine on viewModelScope, and
 * success raises the activation popup. Failures are split by error type, while dismissing emits a
 * one-off effect and lowers the popup flag. OnResume only enqueues a screen-view analytics event.
 */
package com.norrivan.presentation.settings.connectYourTV

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.useCase.ActivateDevice
import com.norrivan.domain.useCase.ActivateDeviceParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class ActivateDeviceViewModel(
    private val activateDevice: ActivateDevice,
    private val trackEvent: TrackEvent,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<
        ActivateDeviceContract.ActivateDeviceAction,
        ActivateDeviceContract.ActivateDeviceUiState,
        ActivateDeviceContract.ActivateDeviceEffect
        >() {
    override fun setInitialState(): ActivateDeviceContract.ActivateDeviceUiState =
        ActivateDeviceContract.ActivateDeviceUiState()

    override fun handleViewAction(action: ActivateDeviceContract.ActivateDeviceAction) {
        when (action) {
            is ActivateDeviceContract.ActivateDeviceAction.OnResume -> trackEvent.enqueue(
                ViewInterfaceEvent(EventScreen.CONNECT_YOUR_TV)
            )

            is ActivateDeviceContract.ActivateDeviceAction.ActivateDeviceCodeValueChanged -> setState {
                // Clearing the incorrect-code flag here means an error from the previous submit
                // disappears as soon as the user edits the code.
                copy(
                    activateDeviceCode = action.newValue,
                    shouldShowIncorrectCodeMessage = false
                )
            }

            is ActivateDeviceContract.ActivateDeviceAction.SubmitClicked -> {
                startSubmitConnectYourTVFlow()
            }

            is ActivateDeviceContract.ActivateDeviceAction.DismissPopup -> {
                // Besides sending the effect, the popup flag is also cleared in state, so a later
                // recomposition from uiState does not show the popup again.
                setEffect { ActivateDeviceContract.ActivateDeviceEffect.DismissPopup }
                setState { copy(showActivationSuccessfulPopup = false) }
            }
        }
    }

    private fun startSubmitConnectYourTVFlow() {
        // The code sent is whatever uiState holds when the coroutine runs, and the popup flag is
        // set only if both activateDevice and extractData return without throwing.
        runCoroutine(
            scope = viewModelScope,
            block = {
                val result = activateDevice(ActivateDeviceParams(uiState.value.activateDeviceCode))
                result.extractData()
                setState { copy(showActivationSuccessfulPopup = true) }
            },
            onError = { throwable ->
                // API errors mark the entered code as invalid; anything else goes to the generic handler
                if (throwable is ApiError) {
                    setState { copy(shouldShowIncorrectCodeMessage = true) }
                } else {
                    errorHandler.onError(throwable)
                }
            }
        )
    }
}
