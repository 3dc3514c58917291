/*
 * Groups the state, user actions and side-effect types of the offline watching settings, built on
 * the shared UiState, ViewAction and ViewSideEffect types.
 */
package com.norrivan.presentation.settings.offlineWatching

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

class OfflineWatchingContract {
    /**
     * Both toggles default to false, so a state built with no arguments shows them off.
     */
    data class OfflineWatchingState(
        val downloadAsHDOptionToggleState: Boolean = false,
        val downloadOnlyOnWifiOptionToggleState: Boolean = false
    ) : UiState

    sealed class OfflineWatchingAction : ViewAction {
        data object OnResume : OfflineWatchingAction()
        /**
         * Carries the new switch position instead of asking to flip the current one.
         */
        data class ToggleDownloadAsHDOption(val checked: Boolean) : OfflineWatchingAction()
        data class ToggleDownloadOnlyOnWifiOption(val checked: Boolean) : OfflineWatchingAction()
    }

    sealed class OfflineWatchingEffect : ViewSideEffect
}
