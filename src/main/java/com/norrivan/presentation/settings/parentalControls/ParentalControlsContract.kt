/*
 * Defines the state, one-off effects and user actions passed between the parental controls screen
 * and its view model, nested in one interface that serves as a namespace.
 */
package com.norrivan.presentation.settings.parentalControls

import com.norrivan.domain.model.ParentalLevel
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ParentalControlsContract {
    /**
     * Every field has a default, so a fresh state has no selection, no options and showOptions
     * false.
     */
    data class ParentalControlsState(
        val selectedOption: ParentalLevel? = null,
        val options: List<ParentalLevel> = emptyList(),
        val showOptions: Boolean = false
    ) : UiState

    sealed class ParentalControlsEffects : ViewSideEffect {
        data object CloseFragment : ParentalControlsEffects()
    }

    sealed class ParentalControlsActions : ViewAction {
        data object ShowOptions : ParentalControlsActions()
        data object DismissOptions : ParentalControlsActions()
        data object Submit : ParentalControlsActions()
        /**
         * Only this action carries data, the chosen level.
         */
        data class OnOptionSelected(val option: ParentalLevel) : ParentalControlsActions()
    }
}
