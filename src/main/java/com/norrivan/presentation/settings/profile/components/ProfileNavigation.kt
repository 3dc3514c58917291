/*
 * Wires the settings profile section into the navigation graph. profileNavigation nests four
 * destinations under ProfileRoute, starting at ProfileMainRoute, and gives each screen lambdas
 * that call the NavController helpers in this file. The user's email travels as a route argument
 * into the email and password change screens, and both screens return to settings when done. Every
 * screen receives the caller's setTopAppbarState callback.
 */
package com.norrivan.presentation.settings.profile.components

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.navigation
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import com.norrivan.presentation.components.utils.popUpToType
import com.norrivan.presentation.settings.components.SettingsRoute
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.components.ChangeEmailScreen
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.components.ChangePasswordScreen
import com.norrivan.presentation.settings.profile.personalInfo.components.ChangePersonalInfoScreen

/**
 * Navigates to a new SettingsRoute, with back-stack options applied by popUpToType for that same
 * route type; both credential-change screens leave through here.
 */
fun NavController.navigateToSettings() {
    this.navigate(SettingsRoute()) {
        popUpToType<SettingsRoute>()
    }
}

/**
 * Targets the nested graph, so the screen actually shown is its start destination,
 * ProfileMainRoute.
 */
fun NavController.navigateToProfile() {
    this.navigate(ProfileRoute)
}

fun NavGraphBuilder.profileNavigation(
    navController: NavController,
    setTopAppbarState: (TopAppBarState) -> Unit,
) {
    navigation<ProfileRoute>(startDestination = ProfileMainRoute) {
        composable<ProfileMainRoute> {
            ProfileScreen(
                setTopAppbarState = { newState -> setTopAppbarState(newState) },
                navigateToChangePersonalInfoScreen = { navController.navigateToChangePersonalInfo() },
                navigateToChangeEmailScreen = { it -> navController.navigateToChangeEmail(it) },
                // For now this points to the profile screen.
                navigateToPersonalInfoScreen = { navController.navigateToProfile() },
                navigateToChangePasswordScreen = { it -> navController.navigateToChangePassword(it) },
            )
        }

        composable<ChangePersonalInfoRoute> {
            ChangePersonalInfoScreen(
                navigateToPersonalInfoScreen = { navController.navigateToProfile() },
                setTopAppbarState = { newState -> setTopAppbarState(newState) },
            )
        }

        composable<ChangeEmailRoute> {
            // Rebuilds the typed route from the back stack entry's arguments to recover the email
            // passed by navigateToChangeEmail.
            val args = it.toRoute<ChangeEmailRoute>()
            ChangeEmailScreen(
                userEmail = args.email,
                navigateToSettings = { navController.navigateToSettings() },
                setTopAppbarState = { newState -> setTopAppbarState(newState) },
            )
        }

        composable<ChangePasswordRoute> {
            // Decodes the route the same way as above, reading the email given by
            // navigateToChangePassword.
            val args = it.toRoute<ChangePasswordRoute>()
            ChangePasswordScreen(
                userEmail = args.email,
                setTopAppbarState = { newState -> setTopAppbarState(newState) },
                navigateToSettings = { navController.navigateToSettings() },
            )
        }
    }
}

/**
 * Because these helpers are private, they are reached only through the lambdas handed to the
 * screens above.
 */
private fun NavController.navigateToChangePersonalInfo() {
    this.navigate(ChangePersonalInfoRoute)
}

private fun NavController.navigateToChangeEmail(email: String) {
    this.navigate(
        ChangeEmailRoute(
            email = email,
        )
    )
}

private fun NavController.navigateToChangePassword(email: String) {
    this.navigate(
        ChangePasswordRoute(
            email = email,
        ),
    )
}
