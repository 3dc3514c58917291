/*
 * Defines the subscribe bar's view model surface: button text and visibility state, a navigation
 * event stream, and two actions.
 */
package com.norrivan.presentation.subscribeBar

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface SubscribeBarContract {
    interface ViewModel {
        val subscribeButtonText: StateFlow<String>
        val subscribeButtonVisibility: StateFlow<Boolean>
        val navigateToStartup: SharedFlow<Unit>

        fun populate()
        fun onClick()
    }
}
