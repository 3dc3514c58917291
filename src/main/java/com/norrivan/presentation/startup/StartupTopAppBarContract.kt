/*
 * Declares the startup top app bar's state and actions. The state holds a logo and two
 * network-dialog flags, and the one action dismisses that dialog.
 */
package com.norrivan.presentation.startup

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface StartupTopAppBarContract {

    /**
     * Defaults assume a connection and an undismissed dialog until the network status flow reports
     * otherwise.
     */
    data class StartupTopAppBarState(
        val logo: String = "",
        val hasInternetConnection: Boolean = true,
        val dismissedNetworkDialog: Boolean = false
    ) : UiState

    sealed class StartupTopAppBarAction : ViewAction {
        data object DismissNetworkDialog : StartupTopAppBarAction()
    }

    sealed class StartupTopAppBarEffect : ViewSideEffect
}
