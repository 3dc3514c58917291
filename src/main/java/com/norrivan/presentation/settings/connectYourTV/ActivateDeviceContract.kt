/*
 * Defines the device-activation screen's contract: the view sends actions in, receives one-shot
 * side effects, and renders from an immutable state object.
 */
package com.norrivan.presentation.settings.connectYourTV

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ActivateDeviceContract {
    sealed class ActivateDeviceAction : ViewAction {
        data class ActivateDeviceCodeValueChanged(val newValue: String) : ActivateDeviceAction()
        data object SubmitClicked : ActivateDeviceAction()
        data object DismissPopup : ActivateDeviceAction()
        data object OnResume : ActivateDeviceAction()
    }

    sealed class ActivateDeviceEffect : ViewSideEffect {
        /**
         * The effect shares its name with the DismissPopup action but is a separate type that
         * travels from logic to view.
         */
        data object DismissPopup : ActivateDeviceEffect()
    }

    /**
     * The default values describe the starting screen: an empty code, no error message and no
     * success popup.
     */
    data class ActivateDeviceUiState(
        val activateDeviceCode: String = "",
        val shouldShowIncorrectCodeMessage: Boolean = false,
        val showActivationSuccessfulPopup: Boolean = false
    ) : UiState
}
