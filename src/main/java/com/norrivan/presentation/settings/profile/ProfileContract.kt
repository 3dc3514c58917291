/*
 * Declares the profile screen's state, the user actions the screen can send, and the one-shot
 * navigation effects it can receive; ProfileViewModel turns the actions into state updates and
 * effects.
 */
package com.norrivan.presentation.settings.profile

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface ProfileContract {
    /**
     * Every field has a default so the screen can render before any data is loaded; hasPassword
     * starts true and is only replaced once a session has been read.
     */
    data class ProfileState(
        val firstName: String = "",
        val lastName: String = "",
        val zipCode: String = "",
        val userName: String = "",
        val email: String = "",
        val hasPassword: Boolean = true
    ) : UiState

    sealed class ProfileAction : ViewAction {
        data object OnChangeEmailClicked : ProfileAction()
        data object OnChangePasswordClicked : ProfileAction()
        data object OnChangePersonalInfoClicked : ProfileAction()
        data object OnResumeProfileScreen : ProfileAction()
        data object OnResume : ProfileAction()
    }

    sealed class ProfileEffect : ViewSideEffect {
        data object NavigateToPersonalInfoScreen : ProfileEffect()
        data object NavigateToChangeProfileInfoScreen : ProfileEffect()
        data class NavigateToChangeEmailScreen(val email: String) : ProfileEffect()
        data class NavigateToChangePasswordScreen(val email: String) : ProfileEffect()
    }
}
