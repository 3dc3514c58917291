/*
 * Defines the main screen's contract as three nested groups. MainAction values describe inputs to
 * the screen, MainState holds the screen's data, and MainEffect values describe navigation
 * requests. Each group implements a shared marker from presentationcommon builders: ViewAction,
 * UiState and ViewSideEffect.
 */
package com.norrivan.presentation.main

import com.norrivan.domain.model.MenuItem
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface MainContract {

    sealed class MainEffect : ViewSideEffect {
        /**
         * startSubscribeFlow defaults to false, so a bare NavigateToStartup() carries false.
         */
        data class NavigateToStartup(val startSubscribeFlow: Boolean = false) : MainEffect()
        data object NavigateToLoginScreen : MainEffect()
        data object NavigateToBrazeNotification : MainEffect()
        data object NavigateToActivateDevice : MainEffect()
        data class NavigateTo(val route: String) : MainEffect()
        data class NavigateToCollectionDetails(val id: String) : MainEffect()
        data class NavigateToSeriesDetails(
            val id: String,
            val action: Action,
            val seasonNumber: Int,
            val episodeNumber: Int
        ) : MainEffect()

        data class NavigateToMovieDetails(val id: String, val action: Action) : MainEffect()
        data class NavigateToMovieDetailsWithPopBackStack(val id: String) : MainEffect()
        data class NavigateToSeriesDetailsWithPopBackStack(val id: String) : MainEffect()
        data class NavigateToMyList(val tab: Int) : MainEffect()
        data object NavigateToSearch : MainEffect()
        data object NavigateToSettings : MainEffect()
        data object NavigateToHelp : MainEffect()

    }

    /**
     * The defaults give the first state: no menu items, the HOME route selected, a connection
     * assumed present, no downloads, and the network dialog not yet dismissed.
     */
    data class MainState(
        val menuItems: List<MenuItem> = emptyList(),
        val selectedMenuItemRoute: String = MenuRoute.HOME.value,
        val hasInternetConnection: Boolean = true,
        val hasDownloads: Boolean = false,
        val dismissedNetworkDialog: Boolean = false
    ) : UiState

    sealed class MainAction : ViewAction {

        data object OnResume : MainAction()

        data object TakeUserToStartup : MainAction()

        /**
         * The star projection lets this one action carry a ScreenWithPayLoad of any payload type.
         */
        data class DeeplinkReceived(val screen: SplashContract.ScreenWithPayLoad<*>) : MainAction()

        data object DismissNetworkDialog : MainAction()

        /**
         * Both this and MenuItemClicked carry a route string, the same type as
         * selectedMenuItemRoute in MainState.
         */
        data class NavigationDestinationChanged(val route: String) : MainAction()

        data class MenuItemClicked(val route: String) : MainAction()
    }
}
