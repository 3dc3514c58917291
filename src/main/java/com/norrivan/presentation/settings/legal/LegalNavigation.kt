/*
 * Registers the legal settings section as a nested navigation graph keyed by LegalRoute, which
 * opens on the legal menu. The menu leads to the open-source license list and to the
 * delete-account flow, and it also leads to a web view through the caller's callback. The license
 * list leads on to one license's details. Routes are type-safe objects, so the details screen
 * reads its license and library back from the serialized route. Every screen gets the same
 * setTopAppBarState callback to set the shared top bar.
 */
package com.norrivan.presentation.settings.legal

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import androidx.navigation.toRoute
import androidx.compose.runtime.remember
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.deleteAccount.deleteAccountNavigation
import com.norrivan.presentation.settings.deleteAccount.navigateToDeleteAccount
import com.norrivan.presentation.settings.legal.components.LegalScreen
import com.norrivan.presentation.settings.legal.osm.components.OsmScreen
import com.norrivan.presentation.settings.legal.osm.licenseDetails.LicenseDetailsScreen

/**
 * The LicenseParams instance is itself the destination. Its fields travel as route arguments and
 * are read back with toRoute in the LicenseParams destination.
 */
private fun NavController.navigateToLicenseParams(licenseParams: LicenseParams) {
    this.navigate(licenseParams)
}

private fun NavController.navigateToOsm() {
    this.navigate(route = OsmRoute)
}

fun NavGraphBuilder.legalNavigation(
    navController: NavController,
    navigateToWebView: (url: String, name: String) -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit
) {
    navigation<LegalRoute>(
        startDestination = LegalMenuRoute
    ) {
        composable<LegalMenuRoute> {
            // remember, keyed on navController, keeps the same function references across
            // recompositions. LegalScreen therefore gets stable callbacks until the controller
            // changes.
            val navigateToOsm = remember(navController) { navController::navigateToOsm }
            val navigateToDeleteAccount =
                remember(navController) { navController::navigateToDeleteAccount }

            LegalScreen(
                navigateToWebView = navigateToWebView,
                navigateToOpenSourceLicenses = navigateToOsm,
                navigateToDeleteAccount = navigateToDeleteAccount,
                setTopAppBarState = setTopAppBarState
            )
        }

        composable<OsmRoute> {
            OsmScreen(
                navigateToLicenseDetails = { license, library ->
                    navController.navigateToLicenseParams(
                        LicenseParams(
                            license,
                            library
                        )
                    )
                },
                setTopAppBarState = setTopAppBarState
            )
        }

        composable<LicenseParams> { backStackEntry ->
            val route: LicenseParams = backStackEntry.toRoute()
            LicenseDetailsScreen(
                license = route.license,
                library = route.library,
                setTopAppBarState = setTopAppBarState
            )
        }

        // Registered inside this graph, so the delete-account destinations are nested under
        // LegalRoute beside the legal screens.
        deleteAccountNavigation(navController, setTopAppBarState)
    }
}
