/*
 * Defines the settings screen's contract between view and view model. The view sends
 * SettingsAction values, the view model keeps an immutable SettingsState and emits one-shot
 * SettingsEffect values, mostly navigation. The nested ViewModel interface gives a second shape
 * for the same screen, with data-binding fields, a row flow and LiveData navigation events. The
 * two shapes share only the package: neither refers to the other's types.
 */
package com.norrivan.presentation.settings

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow

interface SettingsContract {
    /**
     * With every default kept, a fresh state shows a screen still loading, with no user, no
     * entitlement and the QA environment off; callers replace it with copy() as data arrives.
     */
    data class SettingsState(
        val isLoading: Boolean = true,
        val isQaEnvironment: Boolean = false,

        val email: String = "",
        val hasUser: Boolean = false,
        val isInstituteBadgePageEnabled: Boolean = false,
        val entitlementStatus: String = "",

        val termsOfUseUrl: String = "",
        val copyrightUrl: String = "",
        val privacyPolicyUrl: String = "",

        val ageRestricted: Boolean = false
    ) : UiState

    /**
     * OnResume is the lifecycle signal; every other action is a user tap on one settings row.
     */
    sealed class SettingsAction : ViewAction {
        data object OnResume : SettingsAction()

        data object LogInClicked : SettingsAction()
        data object LogOutClicked : SettingsAction()
        data object ProfileClicked : SettingsAction()
        data object HelpClicked : SettingsAction()
        data object ParentalControlsClicked : SettingsAction()
        data object ConnectYourTvClicked : SettingsAction()
        data object OfflineViewingClicked : SettingsAction()
        data object BrazeNotificationsClicked : SettingsAction()
        data object InstituteTrialsClicked : SettingsAction()
        data object ManageSubscriptionsClicked : SettingsAction()

        /**
         * The three URLs ride on the action itself, so the handler can pass them straight into
         * NavigateToLegal without reading the current state.
         */
        data class LegalClicked(
            val termsOfUseUrl: String,
            val copyrightUrl: String,
            val privacyPolicyUrl: String
        ) : SettingsAction()

        data object EnvironmentClicked : SettingsAction()
    }

    /**
     * Effects are delivered once, unlike SettingsState, so a navigation is not repeated when the
     * view re-renders the state.
     */
    sealed class SettingsEffect : ViewSideEffect {
        data object NavigateToHome : SettingsEffect()
        data object NavigateToProfile : SettingsEffect()
        data object NavigateToLogin : SettingsEffect()
        data object NavigateToHelp : SettingsEffect()
        data object NavigateToParentalControls : SettingsEffect()
        data object NavigateToConnectYourTv : SettingsEffect()
        data object NavigateToOfflineViewing : SettingsEffect()
        data object NavigateToBrazeNotifications : SettingsEffect()
        data object NavigateToEnvironment : SettingsEffect()

        data object NavigateToManageSubscriptions : SettingsEffect()
        data class NavigateToLegal(
            val termsOfUseUrl: String,
            val copyrightUrl: String,
            val privacyPolicyUrl: String
        ) : SettingsEffect()

        /**
         * Unlike its siblings, this effect opens no screen; it asks the view to start an action on
         * the Braze side.
         */
        data object TriggerBrazeInstituteTrials : SettingsEffect()
    }

    /**
     * The settings screen's view model as the Fragment generation's SettingsFragment and its layouts
     * (settings header and footer) read it: the rows as a flow, navigation as one-shot events.
     */
    interface ViewModel {
        fun populate()
        fun onLoginClick()
        fun onLogoutClick()
        /**
         * The default screen lets the settings view call this with no argument; other callers pass
         * their own EventScreen.
         */
        fun sendScreenEvent(screen: EventScreen = EventScreen.SETTINGS)

        /**
         * ObservableField values are read by data-binding layouts, which redraw when set() changes
         * them.
         */
        val hasUser: ObservableField<Boolean>
        val isEntitled: ObservableField<Boolean>
        val email: ObservableField<String>
        val subTitle: ObservableField<String>
        val settings: Flow<List<ItemViewModel>>

        val navigateToStartup: LiveData<Boolean?>
        val navigateToEnvironment: LiveData<Boolean?>
        val navigateToProfile: LiveData<Boolean?>
        val navigateToParentalControls: LiveData<Boolean?>
        val navigateToActivateDevice: LiveData<Boolean?>
        val navigateToManageSubscriptions: LiveData<Boolean?>
        /**
         * Legal navigation carries its URLs as a LegalTuple rather than a plain Boolean flag.
         */
        val navigateToLegal: LiveData<BaseSettingsContract.LegalTuple>
        val navigateToHelp: LiveData<Boolean?>
        val navigateToOfflineViewing: LiveData<Boolean?>
    }
}
