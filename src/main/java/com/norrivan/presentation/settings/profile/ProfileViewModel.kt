/*
 * Loads the current user's profile into ProfileState and turns screen actions into analytics
 * events or navigation effects. OnResume starts a coroutine that fetches user details, then the
 * session, and copies both into state. The change-email and change-password actions read the email
 * from that state. errorHandler.onError is passed as the failure callback for the load.
 */
package com.norrivan.presentation.settings.profile

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserDetails
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileEffect
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class ProfileViewModel(
    private val getSession: GetSession,
    private val getUserDetails: GetUserDetails,
    private val trackEvent: TrackEvent,
    private val errorHandler: ErrorHandler
) : BaseViewModel<ProfileAction, ProfileState, ProfileEffect>() {

    override fun setInitialState(): ProfileState = ProfileState()

    override fun handleViewAction(action: ProfileAction) {
        when (action) {
            ProfileAction.OnResumeProfileScreen -> {
                // Only records a screen-view event and loads nothing; data is refreshed separately
                // by OnResume.
                trackEvent.enqueue(ViewInterfaceEvent(EventScreen.PROFILE))
            }

            ProfileAction.OnResume -> {
                getUserProfile()
            }

            ProfileAction.OnChangePasswordClicked -> {
                // Email stays empty until getUserProfile stores a non-null one, so a click before
                // that emits no effect.
                if (uiState.value.email.isNotEmpty())
                    setEffect { ProfileEffect.NavigateToChangePasswordScreen(uiState.value.email) }
            }


            is ProfileAction.OnChangeEmailClicked -> {
                if (uiState.value.email.isNotEmpty())
                    setEffect { ProfileEffect.NavigateToChangeEmailScreen(uiState.value.email) }
            }

            is ProfileAction.OnChangePersonalInfoClicked -> {
                // Always emits, because this effect carries no data from state.
                setEffect { ProfileEffect.NavigateToChangeProfileInfoScreen }
            }
        }
    }

    private fun getUserProfile() {
        viewModelScope.runCoroutine(
            {
                // User details and session are fetched one after the other, and state is only
                // written after both calls have returned.
                val user = getUserDetails(Unit).extractData()
                val session = getSession(Unit).extractData()
                // Null profile fields become empty strings; hasPassword is the inverse of
                // requiresResetPassword, so a session that requires a reset gives false.
                setState {
                    copy(
                        firstName = user.firstName.orEmpty(),
                        lastName = user.lastName.orEmpty(),
                        zipCode = user.zipcode.orEmpty(),
                        userName = user.username.orEmpty(),
                        email = user.email.orEmpty(),
                        hasPassword = !session.requiresResetPassword,
                    )
                }
            },
            errorHandler::onError
        )
    }
}
