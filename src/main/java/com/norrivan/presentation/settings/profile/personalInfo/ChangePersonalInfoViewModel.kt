/*
 * Drives a form for editing the user's first name, last name and zip code. On creation it loads
 * the saved details into both the stored and the editable fields, and clears the per-field error
 * messages. Each edit action replaces one editable value and clears that field's error. Confirming
 * sends the three editable values to the update use case. Success emits a navigation effect, an
 * AccountMismatchError is turned into per-field messages, and any other failure goes to the shared
 * error handler.
 */
package com.norrivan.presentation.settings.profile.personalInfo

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.UserDetails
import com.norrivan.domain.useCase.GetUserDetails
import com.norrivan.domain.useCase.UpdateUser
import com.norrivan.domain.useCase.UpdateUserParams
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract.ChangePersonalInfoAction
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract.ChangePersonalInfoEffect
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract.ChangePersonalInfoState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class ChangePersonalInfoViewModel(
    private val updateUser: UpdateUser,
    private val getUserDetails: GetUserDetails,
    private val errorHandler: ErrorHandler
) : BaseViewModel<ChangePersonalInfoAction, ChangePersonalInfoState, ChangePersonalInfoEffect>() {

    /**
     * The profile load only writes value fields and the reset only writes error fields, so neither
     * call's copy overwrites what the other sets.
     */
    init {
        getUserProfile()
        resetErrorFields()
    }

    override fun setInitialState(): ChangePersonalInfoState {
        return ChangePersonalInfoState()
    }

    override fun handleViewAction(action: ChangePersonalInfoAction) {
        when (action) {
            is ChangePersonalInfoAction.FirstNameValueChanged ->
                setState {
                    // Typing into a field drops that field's stale server message, so the error
                    // disappears as soon as the user starts correcting it.
                    copy(firstNameOnChange = action.newValue, firstNameFieldErrorMessage = "")
                }

            is ChangePersonalInfoAction.LastNameValueChanged ->
                setState {
                    copy(lastNameOnChange = action.newValue, lastNameFieldErrorMessage = "")
                }

            is ChangePersonalInfoAction.ZipCodeValueChanged ->
                setState {
                    copy(zipCodeOnChange = action.newValue, zipCodeFieldErrorMessage = "")
                }

            ChangePersonalInfoAction.OnConfirmChangePersonalInfoClicked -> {
                startSavePersonalInfoChangesFlow()
            }
        }
    }

    /**
     * The values are read from uiState when the body runs, so the request carries whatever the
     * user has typed by then.
     */
    private fun startSavePersonalInfoChangesFlow() = runCoroutine(viewModelScope, {
        updateUser(
            UpdateUserParams(
                zipcode = uiState.value.zipCodeOnChange,
                firstName = uiState.value.firstNameOnChange,
                lastName = uiState.value.lastNameOnChange
            )
        ).extractData()
        // This effect is set only after extractData returns, so navigation happens only when the
        // update yields its data.
        setEffect { ChangePersonalInfoEffect.NavigateToPersonalInfoScreen }
    }, {
        // AccountMismatchError is passed where an ApiError is expected, so it is a kind of
        // ApiError and carries the per-source errors list.
        if (it is AccountMismatchError) {
            handleUserChangePersonalInfoError(it)
        } else {
            errorHandler.onError(it)
        }
    })

    private fun handleUserChangePersonalInfoError(error: ApiError) {
        // Each entry gets its own setState, so a later entry with the same source overwrites an
        // earlier one. Details ["too short", "invalid"] become "too short\ninvalid". A source
        // other than the three field names goes to globalErrorMessage.
        error.errors.forEach {
            setState {
                val errorMessage = it.details.joinToString(separator = "\n")
                when (it.source) {
                    "firstname" -> copy(firstNameFieldErrorMessage = errorMessage)
                    "lastname" -> copy(lastNameFieldErrorMessage = errorMessage)
                    "zipcode" -> copy(zipCodeFieldErrorMessage = errorMessage)
                    else -> copy(globalErrorMessage = errorMessage)
                }
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun getUserProfile() = runCoroutine(viewModelScope, {
        val userDetails = getUserDetails(Unit).extractData()
        setState {
            // The stored and OnChange values start equal, and a missing value becomes an empty
            // string rather than null.
            copy(
                firstName = userDetails.firstName ?: "",
                lastName = userDetails.lastName ?: "",
                zipCode = userDetails.zipcode ?: "",
                firstNameOnChange = userDetails.firstName ?: "",
                lastNameOnChange = userDetails.lastName ?: "",
                zipCodeOnChange = userDetails.zipcode ?: ""
            )
        }
    }, errorHandler::onError)

    /**
     * Only the three field messages are cleared here; globalErrorMessage is left as it is.
     */
    private fun resetErrorFields() {
        setState {
            copy(
                firstNameFieldErrorMessage = "",
                lastNameFieldErrorMessage = "",
                zipCodeFieldErrorMessage = ""
            )
        }
    }
}
