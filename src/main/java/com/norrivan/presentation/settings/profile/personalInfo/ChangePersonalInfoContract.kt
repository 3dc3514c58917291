/*
 * Declares the state, user actions and one-off effects for a screen that edits a first name, last
 * name and zip code. The state holds two string properties for each field, one error message per
 * field, and a global error message.
 */
package com.norrivan.presentation.settings.profile.personalInfo

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ChangePersonalInfoContract {

    /**
     * Every property has a default, so the state can be built with no arguments.
     */
    data class ChangePersonalInfoState(
        val firstName: String = "",
        val lastName: String = "",
        val zipCode: String = "",
        val firstNameOnChange: String = "",
        val firstNameFieldErrorMessage: String = "",
        val lastNameOnChange: String = "",
        val lastNameFieldErrorMessage: String = "",
        val zipCodeOnChange: String = "",
        val zipCodeFieldErrorMessage: String = "",
        val globalErrorMessage: String = "",

        ) : UiState

    sealed class ChangePersonalInfoAction : ViewAction {
        data object OnConfirmChangePersonalInfoClicked : ChangePersonalInfoAction()

        /**
         * Each field-change action carries the field's new value as a string.
         */
        data class FirstNameValueChanged(val newValue: String) : ChangePersonalInfoAction()
        data class LastNameValueChanged(val newValue: String) : ChangePersonalInfoAction()
        data class ZipCodeValueChanged(val newValue: String) : ChangePersonalInfoAction()
    }

    sealed class ChangePersonalInfoEffect : ViewSideEffect {
        /**
         * This is the only effect declared, so an exhaustive when over ChangePersonalInfoEffect
         * needs just this one branch.
         */
        data object NavigateToPersonalInfoScreen : ChangePersonalInfoEffect()
    }

}
