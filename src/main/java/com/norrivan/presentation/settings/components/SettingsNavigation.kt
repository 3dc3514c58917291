/*
 * Builds the nested settings navigation graph, whose parent route SettingsRoute starts at
 * SettingsMainRoute and holds every settings sub-destination. The main entry reads flags carried
 * on the parent route and can forward straight to Help, Connect Your TV or the notifications
 * screen once. Every destination receives the same NavController and top-bar setter, and the
 * private NavController extensions turn each screen action into a push of its route.
 * navigateToSettings is the outside entry point and sets those forwarding flags.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.toRoute

import com.norrivan.presentation.faq.FaqScreen
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceScreen
import com.norrivan.presentation.settings.contentCards.components.ContentCardsScreen
import com.norrivan.presentation.settings.environment.components.EnvironmentScreen
import com.norrivan.presentation.settings.legal.LegalRoute
import com.norrivan.presentation.settings.legal.legalNavigation
import com.norrivan.presentation.settings.offlineWatching.OfflineWatchingScreen
import com.norrivan.presentation.settings.parentalControls.ParentalControlsScreen
import com.norrivan.presentation.settings.profile.components.navigateToProfile
import com.norrivan.presentation.settings.profile.components.profileNavigation
import com.norrivan.presentation.subscriptions.manageSubscriptionNavigation
import com.norrivan.presentation.subscriptions.navigateToManageSubscription
import com.norrivan.presentation.webView.WebViewScreen

/**
 * The caller's navigateBack goes only to the main settings screen; the TV and parental-control
 * screens pop this NavController instead.
 */
fun NavGraphBuilder.settingsNavigation(
    navController: NavController,
    setTopAppBarState: (TopAppBarState) -> Unit,
    navigateBack: () -> Unit,
) {
    navigation<SettingsRoute>(startDestination = SettingsMainRoute) {
        composable<SettingsMainRoute> { backStackEntry ->
            var hasNavigated by rememberSaveable { mutableStateOf(false) }
            // Keyed on backStackEntry so the parent graph entry is looked up once per main entry;
            // it is always present because this destination sits inside the SettingsRoute graph.
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry<SettingsRoute>()
            }
            // The forwarding flags live on the parent graph's route, not on SettingsMainRoute,
            // because navigateToSettings puts them into SettingsRoute.
            val settingsRoute = parentEntry.toRoute<SettingsRoute>()

            // The saveable hasNavigated flag keeps the redirect to one run while this entry stays
            // on the back stack. For example, navigateToSettings(navigateToHelp = true) pushes
            // HelpRoute and sets the flag, so pressing back from Help shows the settings list and
            // does not open Help again.
            LaunchedEffect(Unit) {
                if (!hasNavigated) {
                    // The first true flag wins, in the order Help, Connect Your TV, notifications;
                    // with both help and TV set, only Help opens. With no flag set, nothing is
                    // pushed, but the flag is still marked.
                    when {
                        settingsRoute.navigateToHelp -> navController.navigateToHelp()
                        settingsRoute.navigateToConnectYourTv -> navController.navigateToConnectYourTv()
                        settingsRoute.navigateToBrazeNotifications -> navController.navigateToBrazeNotifications()
                    }
                    hasNavigated = true
                }
            }

            // Each menu action maps to one of the route-pushing extensions below, or to one
            // imported from the profile and subscription packages.
            SettingsScreen(
                navigateToProfile = navController::navigateToProfile,
                navigateToLegal = navController::navigateToLegal,
                navigateToParentalControls = navController::navigateToParentalControls,
                navigateToHelp = navController::navigateToHelp,
                navigateToOfflineViewing = navController::navigateToOfflineViewing,
                navigateToManagerSubscriptions = navController::navigateToManageSubscription,
                navigateToConnectYourTv = navController::navigateToConnectYourTv,
                navigateToEnvironment = navController::navigateToEnvironment,
                navigateToBrazeNotifications = navController::navigateToBrazeNotifications,
                navigateBack = navigateBack,
                setTopAppbarState = setTopAppBarState,
            )
        }

        profileNavigation(
            navController = navController,
            setTopAppbarState = setTopAppBarState,
        )

        // The web view and help actions are handed in, so subscription screens can open those
        // destinations in this graph.
        manageSubscriptionNavigation(
            navController = navController,
            navigateToWebView = navController::navigateToWebView,
            navigateToHelp = navController::navigateToHelp,
            setTopAppbarState = setTopAppBarState,
        )

        composable<ConnectYourTvRoute> {
            ActivateDeviceScreen(
                navigateBack = { navController.popBackStack() },
                setTopAppbarState = setTopAppBarState
            )
        }
        composable<ParentalControlRoute> {
            ParentalControlsScreen(
                navigateBack = { navController.popBackStack() },
                setTopAppBarState = setTopAppBarState,
            )
        }

        composable<OfflineViewingRoute> {
            OfflineWatchingScreen(
                setTopAppBarState = setTopAppBarState,
            )
        }

        composable<HelpRoute> {
            FaqScreen(
                setTopAppBarState = setTopAppBarState,
            )
        }

        // The legal graph's two-argument callback is adapted to the named-parameter web view push.
        legalNavigation(
            navController,
            navigateToWebView = { url, name -> navController.navigateToWebView(url = url, name = name) },
            setTopAppBarState = setTopAppBarState,
        )

        composable<EnvironmentRoute> {
            EnvironmentScreen(
                setTopAppBarState = setTopAppBarState,
            )
        }

        // The url and name are read back from this entry's typed route arguments, as set by
        // navigateToWebView.
        composable<WebViewRoute> { backStackEntry ->
            val webViewRoute = backStackEntry.toRoute<WebViewRoute>()
            WebViewScreen(
                url = webViewRoute.url,
                title = webViewRoute.name,
                setTopAppBarState = setTopAppBarState,
            )
        }

        composable<BrazeNotificationsRoute> {
            ContentCardsScreen(
                setTopAppBarState = setTopAppBarState,
            )
        }
    }
}

// region Navigation extensions
private fun NavController.navigateToLegal() {
    navigate(route = LegalRoute)
}

private fun NavController.navigateToParentalControls() {
    navigate(route = ParentalControlRoute)
}

private fun NavController.navigateToHelp() {
    navigate(route = HelpRoute)
}

private fun NavController.navigateToOfflineViewing() {
    navigate(route = OfflineViewingRoute)
}

private fun NavController.navigateToEnvironment() {
    navigate(route = EnvironmentRoute)
}

private fun NavController.navigateToConnectYourTv() {
    navigate(route = ConnectYourTvRoute)
}

private fun NavController.navigateToBrazeNotifications() {
    navigate(route = BrazeNotificationsRoute)
}

/**
 * With all defaults false, this simply opens the settings list. Setting one flag makes the main
 * screen forward to that destination once it appears.
 */
fun NavController.navigateToSettings(
    navigateToHelp: Boolean = false,
    navigateToConnectYourTv: Boolean = false,
    navigateToBrazeNotifications: Boolean = false,
) {
    navigate(
        route = SettingsRoute(
            navigateToHelp = navigateToHelp,
            navigateToConnectYourTv = navigateToConnectYourTv,
            navigateToBrazeNotifications = navigateToBrazeNotifications,
        )
    )
}

/**
 * Kept private, but passed as a function reference into the subscription and legal graphs so they
 * can open pages inside settings.
 */
private fun NavController.navigateToWebView(
    url: String,
    name: String,
) {
    navigate(
        route = WebViewRoute(
            url = url,
            name = name,
        )
    )
}

// endregion
