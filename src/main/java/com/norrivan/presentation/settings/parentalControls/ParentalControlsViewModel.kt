/*
 * Drives a parental-level settings screen: on creation it loads the user's current level and the
 * available levels, then preselects the matching one. ParentalControlsState holds the chosen
 * level, the options and whether the list is open. Submit writes the chosen level's id to the user
 * and then emits CloseFragment. Every other action only edits state.
 */
package com.norrivan.presentation.settings.parentalControls

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetParentalLevel
import com.norrivan.domain.useCase.GetUserDetails
import com.norrivan.domain.useCase.UpdateUser
import com.norrivan.domain.useCase.UpdateUserParams
import com.norrivan.presentation.settings.parentalControls.ParentalControlsContract.ParentalControlsActions
import com.norrivan.presentation.settings.parentalControls.ParentalControlsContract.ParentalControlsEffects
import com.norrivan.presentation.settings.parentalControls.ParentalControlsContract.ParentalControlsState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class ParentalControlsViewModel(
    private val getParentalLevel: GetParentalLevel,
    private val getUserDetails: GetUserDetails,
    private val updateUser: UpdateUser,
    private val errorHandler: ErrorHandler
) : BaseViewModel<ParentalControlsActions, ParentalControlsState, ParentalControlsEffects>() {

    init {
        // Loading starts when the ViewModel is built, so no view action is needed to fill the
        // options.
        initializeParentalControlsOptions()
    }

    override fun setInitialState() = ParentalControlsState()

    override fun handleViewAction(action: ParentalControlsActions) {
        when (action) {
            is ParentalControlsActions.OnOptionSelected -> setState {
                // Choosing an option also closes the list in the same state update.
                copy(selectedOption = action.option, showOptions = false)
            }

            is ParentalControlsActions.Submit -> saveOption()
            is ParentalControlsActions.DismissOptions -> setState { copy(showOptions = false) }
            is ParentalControlsActions.ShowOptions -> setState { copy(showOptions = true) }
        }
    }

    private fun initializeParentalControlsOptions() {
        viewModelScope.runCoroutine({
            val parentalLevelRef = getUserDetails(Unit).extractData().parentalLevelRef
            val parentalLevels = getParentalLevel(Unit).extractData()
            setState {
                // Preselect the level that matches the user's current parental level by name
                val currentParentalLevel = parentalLevels.items.firstOrNull {
                    // When no name matches, selectedOption becomes null and Submit does nothing
                    // until the user picks a level.
                    it.name == parentalLevelRef.name
                }
                copy(selectedOption = currentParentalLevel, options = parentalLevels.items)
            }
        }, errorHandler::onError)
    }

    private fun saveOption() {
        viewModelScope.runCoroutine({
            // The selection is read at submit time, so it is the preselected level or the latest
            // choice; with none, the save stops without calling updateUser.
            val selectedOption = uiState.value.selectedOption
                ?: return@runCoroutine
            val userParamsBuilder = UpdateUserParams(parentalLevel = selectedOption.id)
            updateUser(userParamsBuilder)
            // This line is reached only if updateUser returns without throwing.
            setEffect { ParentalControlsEffects.CloseFragment }
        }, errorHandler::onError)
    }
}
