/*
 * Builds a nested navigation graph for managing a subscription. The graph is entered through
 * ManageSubscriptionRoute and opens on the details screen. Each destination is registered by its
 * serializable route type. Screens get lambdas bound to the shared NavController, so every forward
 * move pushes a typed route. MsoRoute and ChangePlanRoute carry arguments that their destinations
 * read back with toRoute. Web views, help and top app bar changes go to callbacks supplied by the
 * caller.
 */
package com.norrivan.presentation.subscriptions

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import androidx.navigation.toRoute

import com.norrivan.presentation.choosePlan.components.NewChoosePlanScreen
import com.norrivan.presentation.login.chooseMso.components.NewChooseMsoScreen
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginWebViewScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.subscriptions.changePlan.ChangePlanScreen
import com.norrivan.presentation.subscriptions.manageSubscriptions.components.SubscriptionDetailsScreen

/**
 * The reason string becomes a route argument, which the ChangePlanRoute destination below reads
 * back.
 */
private fun NavController.navigateToChangePlan(changePlanNotSupportedReason: String) =
    navigate(ChangePlanRoute(changePlanNotSupportedReason))

private fun NavController.navigateToChooseMso() =
    navigate(ChooseMsoRoute)

private fun NavController.navigateToChoosePlan() =
    navigate(ChoosePlanRoute)

private fun NavController.navigateToMsoLoginWebView(msoRoute: MsoRoute) =
    navigate(msoRoute)

/**
 * Callers outside the graph use this. Navigating to the graph route lands on its start
 * destination, ManageSubscriptionMainRoute.
 */
fun NavController.navigateToManageSubscription() =
    navigate(ManageSubscriptionRoute)


fun NavGraphBuilder.manageSubscriptionNavigation(
    navController: NavController,
    navigateToWebView: (String, String) -> Unit,
    navigateToHelp: () -> Unit,
    setTopAppbarState: (TopAppBarState) -> Unit
) =
    navigation<ManageSubscriptionRoute>(
        startDestination = ManageSubscriptionMainRoute
    ) {

        composable<ManageSubscriptionMainRoute> {
            SubscriptionDetailsScreen(
                navigateToChoosePlan = navController::navigateToChoosePlan,
                navigateToChangePlan = navController::navigateToChangePlan,
                setTopAppbarState = setTopAppbarState
            )
        }

        composable<ChoosePlanRoute> {
            NewChoosePlanScreen(
                navigateToWebView = navigateToWebView,
                navigateToChooseMso = navController::navigateToChooseMso,
                setTopAppbarState = setTopAppbarState
            )
        }

        composable<ChooseMsoRoute> {
            NewChooseMsoScreen(
                navigateToAllAvailableOffers = navController::navigateToChoosePlan,
                navigateToMsoLoginWebView = { msoName, url ->
                    navController.navigateToMsoLoginWebView(MsoRoute(msoName, url))
                },
                setTopAppbarState = setTopAppbarState
            )
        }

        composable<MsoRoute> {
            // toRoute rebuilds the typed route from this entry's arguments, giving back the
            // msoName and url set above.
            val args = it.toRoute<MsoRoute>()
            MsoLoginWebViewScreen(
                msoName = args.msoName,
                url = args.url,
                redirectDeeplink = "epixnow://navigate/home",
                setTopAppBarState = setTopAppbarState
            )
        }

        composable<ChangePlanRoute> {
            val args = it.toRoute<ChangePlanRoute>()
            ChangePlanScreen(
                navigateBack = { navController.popBackStack() },
                navigateToFaq = navigateToHelp,
                navigateToWebView = navigateToWebView,
                changePlanNotSupportedReason = args.changePlanNotSupportedReason,
                setTopAppbarState = setTopAppbarState
            )
        }

    }
