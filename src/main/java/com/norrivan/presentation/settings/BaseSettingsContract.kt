/*
 * Defines what a settings screen's view model must offer: actions to load, log in and log out,
 * observable fields for bound UI state, the settings rows as LiveData, and SingleLiveEvent streams
 * that signal navigation. The two data classes group values that travel together.
 */
package com.norrivan.presentation.settings

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData

import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.Settings
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.presentationcommon.core.SingleLiveEvent

interface BaseSettingsContract {

    interface ViewModel {
        fun populate()
        fun onLoginClick()
        fun onLogoutClick()

        /**
         * Defaults to the SETTINGS screen, so callers reporting the main settings screen can omit
         * the argument.
         */
        fun sendScreenEvent(screen: EventScreen = EventScreen.SETTINGS)

        val isLoading: ObservableField<Boolean>
        val hasUser : ObservableField<Boolean>
        val isEntitled : ObservableField<Boolean>
        val logoUrl: ObservableField<String>
        val email: ObservableField<String>
        val subTitle: ObservableField<String>
        val settings: LiveData<List<ItemViewModel>>

        val navigateToStartup: SingleLiveEvent<Boolean?>
        val navigateToEnvironment: SingleLiveEvent<Boolean?>
        val navigateToFeedback: SingleLiveEvent<Boolean?>
        val navigateToProfile: SingleLiveEvent<Boolean?>
        val navigateToParentalControls: SingleLiveEvent<Boolean?>
        val navigateToActivateDevice: SingleLiveEvent<Boolean?>
        val navigateToLegal: SingleLiveEvent<LegalTuple?>
        val navigateToHelp: SingleLiveEvent<Boolean?>
        /**
         * Delivered as an event, separate from the logoUrl field that the layout binds to.
         */
        val setLogoUrl: SingleLiveEvent<String?>
        val navigateToOfflineViewing: SingleLiveEvent<Boolean?>
    }

    /**
     * Pairs a device session with the settings so both can be passed as a single value.
     */
    data class Tuple(
        val deviceSession: DeviceSession,
        val settings: Settings
    )

    data class LegalTuple(
        val terms: String,
        val privacy: String,
        val copyright: String
    )
}
