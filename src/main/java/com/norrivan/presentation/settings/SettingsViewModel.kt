package com.norrivan.presentation.settings

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.Logout
import com.norrivan.presentation.settings.SettingsContract.SettingsAction
import com.norrivan.presentation.settings.SettingsContract.SettingsEffect
import com.norrivan.presentation.settings.SettingsContract.SettingsState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.collectLatest

class SettingsViewModel(
    private val isQaEnvironment: Boolean,
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val getSettings: GetSettings,
    private val logout: Logout,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<SettingsAction, SettingsState, SettingsEffect>(
) {

    init {
        // Set before any coroutine starts, so the QA flag is already in the state the first time
        // it is read.
        setState { copy(isQaEnvironment = this@SettingsViewModel.isQaEnvironment) }
        viewModelScope.runCoroutine(
            block = {
                getSettingsData()
            },
            errorHandler = errorHandler::onError,
        )

        // Runs in its own coroutine because collecting the session flow suspends for as long as
        // the flow is active, so any step placed after it in the same block would wait on it.
        viewModelScope.runCoroutine(
            block = {
                collectUserStatus()
            },
            errorHandler = errorHandler::onError,
        )
        getAgeRestriction()
    }

    override fun setInitialState(): SettingsState = SettingsState()

    override fun handleViewAction(action: SettingsAction) {
        when (action) {
            is SettingsAction.LogOutClicked -> onLogOutClicked()
            is SettingsAction.LogInClicked -> setEffect { SettingsEffect.NavigateToLogin }
            is SettingsAction.ManageSubscriptionsClicked -> setEffect { SettingsEffect.NavigateToManageSubscriptions }
            is SettingsAction.OfflineViewingClicked -> setEffect { SettingsEffect.NavigateToOfflineViewing }
            is SettingsAction.ParentalControlsClicked -> setEffect { SettingsEffect.NavigateToParentalControls }
            is SettingsAction.ProfileClicked -> setEffect { SettingsEffect.NavigateToProfile }
            is SettingsAction.EnvironmentClicked -> setEffect { SettingsEffect.NavigateToEnvironment }
            is SettingsAction.HelpClicked -> {
                sendScreenEvent(EventScreen.HELP)
                setEffect { SettingsEffect.NavigateToHelp }
            }
            is SettingsAction.LegalClicked -> {
                sendScreenEvent(EventScreen.LEGAL)
                setEffect {
                    SettingsEffect.NavigateToLegal(
                        action.termsOfUseUrl,
                        action.copyrightUrl,
                        action.privacyPolicyUrl,
                    )
                }
            }
            is SettingsAction.ConnectYourTvClicked -> setEffect { SettingsEffect.NavigateToConnectYourTv }
            is SettingsAction.InstituteTrialsClicked -> setEffect { SettingsEffect.TriggerBrazeInstituteTrials }
            is SettingsAction.OnResume -> sendScreenEvent()
            is SettingsAction.BrazeNotificationsClicked -> setEffect { SettingsEffect.NavigateToBrazeNotifications }
        }
    }

    private suspend fun getSettingsData() {
        (getSettings.invoke(Unit)).extractData().also {
            setState {
                copy(
                    isInstituteBadgePageEnabled = it.enableInstituteBadgePage,
                    termsOfUseUrl = it.termsOfUse,
                    copyrightUrl = it.copyright,
                    privacyPolicyUrl = it.privacyPolicy,
                )
            }
        }
    }

    private fun onLogOutClicked() {
        // The logout event and the navigation happen only after logout returns. If logout or
        // extractData throws, both are skipped and the error goes to errorHandler.
        viewModelScope.runCoroutine(
            block = {
                logout.invoke(Unit).extractData()
                sendScreenEvent(EventScreen.LOG_OUT)
                setEffect { SettingsEffect.NavigateToHome }
            },
            errorHandler = errorHandler::onError,
        )
    }

    /**
     * Reads the session once. Age restriction is not taken from the session flow, so it does not
     * change when that flow emits later.
     */
    private fun getAgeRestriction() {
        viewModelScope.runCoroutine(
            block = {
                getSession.invoke(Unit).extractData().also {
                    setState {
                        copy(
                            ageRestricted = it.ageRestricted
                        )
                    }
                }
            },
            errorHandler = errorHandler::onError,
        )
    }

    /**
     * isLoading is cleared only here, when the session flow first emits. A null email or
     * entitlement status is stored as an empty string.
     */
    private suspend fun collectUserStatus() = getSession.deviceSessionFlow.collectLatest {
        setState {
            copy(
                isLoading = false,
                email = it?.email.orEmpty(),
                hasUser = it?.hasUser == true,
                entitlementStatus = it?.entitlementStatus.orEmpty(),
            )
        }
    }

    /**
     * Defaults to SETTINGS, which is the event every OnResume sends.
     */
    private fun sendScreenEvent(screen: EventScreen = EventScreen.SETTINGS) {
        trackEvent.enqueue(ViewInterfaceEvent(screen))
    }
}
