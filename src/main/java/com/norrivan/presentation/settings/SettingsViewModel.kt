/*
 * Backs the settings screen: it holds a SettingsState built from the settings use case, the
 * one-shot session read and the live device session, and turns that state into the list of
 * tappable rows. Taps and view callbacks become SettingsAction values that handleViewAction maps
 * to SettingsEffect values, sometimes after logging a screen event. For the Fragment screen,
 * effects are turned into SingleLiveEvent navigation signals and session data is mirrored into
 * ObservableFields. Each use case runs through runCoroutine on viewModelScope with
 * errorHandler::onError.
 */
package com.norrivan.presentation.settings

import androidx.databinding.ObservableField
import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.Logout
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.SettingsContract.SettingsAction
import com.norrivan.presentation.settings.SettingsContract.SettingsEffect
import com.norrivan.presentation.settings.SettingsContract.SettingsState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * isQaEnvironment is copied into the state at creation and decides whether the environment row is
 * listed; the other dependencies are use cases, analytics and error reporting.
 */
class SettingsViewModel(
    private val isQaEnvironment: Boolean,
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val getSettings: GetSettings,
    private val logout: Logout,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<SettingsAction, SettingsState, SettingsEffect>(
), SettingsContract.ViewModel {

    // The Fragment generation's SettingsFragment (SettingsContract.ViewModel): the header and footer
    // read these fields, set with the state from the session flow. Declared before init, whose
    // coroutines may run at once.
    override val hasUser = ObservableField(false)
    override val isEntitled = ObservableField(false)
    override val email = ObservableField("")
    override val subTitle = ObservableField("")

    /**
     * Each of these signals carries true when set; onFragmentEffect is the only place here that
     * sets them.
     */
    override val navigateToStartup = SingleLiveEvent<Boolean?>()
    override val navigateToEnvironment = SingleLiveEvent<Boolean?>()
    override val navigateToProfile = SingleLiveEvent<Boolean?>()
    override val navigateToParentalControls = SingleLiveEvent<Boolean?>()
    override val navigateToActivateDevice = SingleLiveEvent<Boolean?>()
    override val navigateToManageSubscriptions = SingleLiveEvent<Boolean?>()
    /**
     * Unlike the other signals, this one carries the three legal URLs to open.
     */
    override val navigateToLegal = SingleLiveEvent<BaseSettingsContract.LegalTuple>()
    override val navigateToHelp = SingleLiveEvent<Boolean?>()
    override val navigateToOfflineViewing = SingleLiveEvent<Boolean?>()

    /**
     * The rows of the state, as the Compose screen lists them (less those with no Fragment
     * destination); a tap sets the same action. While collected, the effects go out as the
     * navigation events above, so only the Fragment screen, which collects this, takes them.
     */
    override val settings: Flow<List<ItemViewModel>> = channelFlow {
        // Effects are collected in a child coroutine so that the state collection on the next line
        // is not blocked; both stop when the collector of settings cancels the flow.
        launch { effect.collect { onFragmentEffect(it) } }
        // Every state emission rebuilds the whole row list, so a change such as ageRestricted
        // arriving later shows up as a new list.
        uiState.collect { send(settingsRows(it)) }
    }

    /**
     * The three loads below start as separate coroutines, so their results can reach the state in
     * any order.
     */
    init {
        // This runs before any coroutine is started, so the environment row's visibility is
        // already in the state when the loads update it.
        setState { copy(isQaEnvironment = this@SettingsViewModel.isQaEnvironment) }
        viewModelScope.runCoroutine(
            block = {
                getSettingsData()
            },
            errorHandler = errorHandler::onError,
        )

        viewModelScope.runCoroutine(
            block = {
                collectUserStatus()
            },
            errorHandler = errorHandler::onError,
        )
        // ageRestricted is read once here; neither populate nor the session flow refreshes it.
        getAgeRestriction()
    }

    // BaseSettingsFragment's populate on each resume: the settings' URLs read again (the rows follow the session).
    override fun populate() = viewModelScope.runCoroutine(block = { getSettingsData() }, errorHandler = errorHandler::onError)

    /**
     * Tap callbacks go through setAction so that they reach handleViewAction like the row taps.
     */
    override fun onLoginClick() = setAction(SettingsAction.LogInClicked)

    override fun onLogoutClick() = setAction(SettingsAction.LogOutClicked)

    override fun setInitialState(): SettingsState = SettingsState()

    /**
     * Most actions map one-to-one to an effect. Help and Legal also log a screen event first,
     * log-out runs the logout use case, and OnResume only logs a screen event.
     */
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
                // The screen event is queued before the effect, so it is logged even if nothing
                // consumes the navigation.
                sendScreenEvent(EventScreen.HELP)
                setEffect { SettingsEffect.NavigateToHelp }
            }
            is SettingsAction.LegalClicked -> {
                sendScreenEvent(EventScreen.LEGAL)
                setEffect {
                    // The URLs come from the action, that is, from the state captured when the row
                    // was built, not from the current state.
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

    /**
     * extractData's result replaces the badge flag and the three legal URLs; a failure is passed
     * to the errorHandler given to runCoroutine by init and populate.
     */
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

    /**
     * The analytics event and the navigation effect come only after logout's extractData returns;
     * if that call fails, neither happens and errorHandler::onError receives the failure.
     */
    private fun onLogOutClicked() {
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
     * Only ageRestricted is taken from this session read; the other session fields come from
     * deviceSessionFlow.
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
     * collectLatest cancels the block for an older session if a newer one arrives first. A null
     * session clears the user: hasUser false, email and status empty, and isLoading is set to
     * false either way.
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
        // The ObservableFields are set after the state, so the Fragment header matches the values
        // the rows were built from.
        hasUser.set(it?.hasUser == true)
        isEntitled.set(it?.entitled == true)
        email.set(it?.email.orEmpty())
        subTitle.set(it?.entitlementStatus.orEmpty())
    }

    /**
     * For example, a signed-in user who is not age restricted, outside QA, gets seven rows: manage
     * subscription, profile, connect TV, parental controls, offline viewing, help and legal. A
     * guest in QA gets three: help, legal and environment.
     */
    private fun settingsRows(state: SettingsState): List<ItemViewModel> {
        val rows = ArrayList<ItemViewModel>()
        if (state.hasUser) {
            // The manage-subscription row needs both a user and ageRestricted false; the other
            // user rows need only a user.
            if (!state.ageRestricted) {
                rows.add(ItemViewModel(R.string.settings_manage_subscription) { setAction(SettingsAction.ManageSubscriptionsClicked) })
            }
            rows.add(ItemViewModel(R.string.settings_profile) { setAction(SettingsAction.ProfileClicked) })
            rows.add(ItemViewModel(R.string.settings_connect_your_tv) { setAction(SettingsAction.ConnectYourTvClicked) })
            rows.add(ItemViewModel(R.string.settings_parental_controls) { setAction(SettingsAction.ParentalControlsClicked) })
            rows.add(ItemViewModel(R.string.offline_viewing) { setAction(SettingsAction.OfflineViewingClicked) })
        }
        rows.add(ItemViewModel(R.string.settings_help) { setAction(SettingsAction.HelpClicked) })
        // The lambda captures this state's URLs, so a tap before getSettingsData finishes sends
        // the URLs held at that time.
        rows.add(ItemViewModel(R.string.settings_legal) {
            setAction(SettingsAction.LegalClicked(state.termsOfUseUrl, state.copyrightUrl, state.privacyPolicyUrl))
        })
        if (state.isQaEnvironment) {
            rows.add(ItemViewModel(R.string.settings_environment) { setAction(SettingsAction.EnvironmentClicked) })
        }
        return rows
    }

    /**
     * The older generation leaves for the startup screen after both log-in and log-out; the effects
     * with no Fragment destination (notifications, trials) are dropped.
     */
    private fun onFragmentEffect(effect: SettingsEffect) {
        // Log-in and log-out both map to navigateToStartup; the other navigation effects each set
        // their own signal.
        when (effect) {
            is SettingsEffect.NavigateToHome, is SettingsEffect.NavigateToLogin -> navigateToStartup.value = true
            is SettingsEffect.NavigateToProfile -> navigateToProfile.value = true
            is SettingsEffect.NavigateToHelp -> navigateToHelp.value = true
            is SettingsEffect.NavigateToParentalControls -> navigateToParentalControls.value = true
            is SettingsEffect.NavigateToConnectYourTv -> navigateToActivateDevice.value = true
            is SettingsEffect.NavigateToOfflineViewing -> navigateToOfflineViewing.value = true
            is SettingsEffect.NavigateToEnvironment -> navigateToEnvironment.value = true
            is SettingsEffect.NavigateToManageSubscriptions -> navigateToManageSubscriptions.value = true
            is SettingsEffect.NavigateToLegal -> navigateToLegal.value =
                BaseSettingsContract.LegalTuple(effect.termsOfUseUrl, effect.privacyPolicyUrl, effect.copyrightUrl)
            is SettingsEffect.NavigateToBrazeNotifications, is SettingsEffect.TriggerBrazeInstituteTrials -> Unit
        }
    }

    /**
     * The screen event is only queued on trackEvent here; no delivery happens in this method.
     */
    override fun sendScreenEvent(screen: EventScreen) {
        trackEvent.enqueue(ViewInterfaceEvent(screen))
    }
}
