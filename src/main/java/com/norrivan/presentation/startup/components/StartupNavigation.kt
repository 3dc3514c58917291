/*
 * Builds the nested startup navigation graph and the typed-route helpers that move between its
 * screens. Callers enter through navigateToStartup, which pushes StartupGraphRoute carrying an
 * entry point, a purchase flag and an error message. The graph starts on LandingRoute, which reads
 * those arguments from the graph's own back stack entry and forwards once to login or plan
 * selection. Screens receive callbacks rather than the NavController, and most callbacks call the
 * private helpers at the end. Each helper pops any existing copy of its target route before
 * pushing, so repeated navigation does not stack two copies of the same screen.
 */
package com.norrivan.presentation.startup.components

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.toRoute
import com.norrivan.presentation.choosePlan.components.ChoosePlanScreen
import com.norrivan.presentation.login.chooseMso.components.ChooseMsoScreen
import com.norrivan.presentation.login.components.LoginScreen
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginWebViewScreen
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleWebViewScreen
import com.norrivan.presentation.register.components.RegisterScreen
import com.norrivan.presentation.settings.components.TopAppBarState

/**
 * The defaults open the landing screen with no purchase and an empty error message. These
 * arguments are stored on the graph route and are read later by the landing destination.
 */
fun NavController.navigateToStartup(
    startDestination: StartupEntryPoint = StartupEntryPoint.STARTUP,
    startPurchase: Boolean = false,
    errorMessage:String = ""
) {
    navigate(StartupGraphRoute(startDestination, startPurchase, errorMessage = errorMessage))
}

fun NavGraphBuilder.startupNavigation(
    navController: NavController,
    logo: String,
    setTopAppBarState: (TopAppBarState) -> Unit,
    closeStartup:(isSkip: Boolean) -> Unit,
    navigateToWebView: (title:String, url: String) -> Unit
) {
    // All four transitions are 100 ms fades, so pushing and popping inside the graph look the
    // same.
    navigation<StartupGraphRoute>(
        startDestination = LandingRoute,
        enterTransition = { fadeIn(tween(100)) },
        exitTransition = { fadeOut(tween(100)) },
        popEnterTransition = { fadeIn(tween(100)) },
        popExitTransition = { fadeOut(tween(100)) }
    ) {
        composable<LandingRoute> { backStackEntry ->
            var hasNavigated by rememberSaveable { mutableStateOf(false) }

            // This is keyed on backStackEntry, so the parent lookup repeats only for a new landing
            // entry. getBackStackEntry throws if StartupGraphRoute is not on the back stack, which
            // holds only while this destination stays inside the nested graph.
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry(StartupGraphRoute::class)
            }
            // The graph-level arguments are decoded here because LandingRoute itself carries none.
            val graphRoute = parentEntry.toRoute<StartupGraphRoute>()

            // Forward once to the entry point requested for the startup graph
            LaunchedEffect(Unit) {
                if (!hasNavigated) {
                    // For example, navigateToStartup(LOGIN, startPurchase = true) pushes
                    // LoginRoute(true, "") on top of landing. STARTUP leaves the user on the
                    // landing screen.
                    when (graphRoute.startDestination) {
                        StartupEntryPoint.CHOOSE_PLAN -> navController.navigateToChoosePlan(graphRoute.startPurchase)
                        StartupEntryPoint.LOGIN -> navController.navigateToLogin(graphRoute.startPurchase, graphRoute.errorMessage)
                        StartupEntryPoint.STARTUP -> {}
                    }
                    // The flag is set after forwarding, so pressing back to landing does not
                    // bounce forward again.
                    hasNavigated = true
                }
            }

            // Choices made on the landing screen use default arguments, so no purchase flag or
            // error message is passed on.
            StartupScreen(
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                navigateToLogin = { navController.navigateToLogin() },
                navigateToRegister = { navController.navigateToRegister(isOnLinkProviderFlow = false)}
            )
        }
        composable<ChoosePlanRoute> { backStackEntry ->
            val choosePlanRoute = backStackEntry.toRoute<ChoosePlanRoute>()
            // This is true only when the entry directly below is landing. That covers both the
            // automatic forward and a tap on the landing screen.
            val isFromLanding = navController.previousBackStackEntry?.destination?.hasRoute<LandingRoute>() == true
            ChoosePlanScreen(
                navigateToWebView = navigateToWebView,
                navigateToChooseMso = { navController.navigateToChooseMso() },
                setTopAppBarState = setTopAppBarState,
                startPurchase = choosePlanRoute.startPurchase,
                isStartupParent = isFromLanding,
                logo = logo,
                navigateToRegister = { isOnLinkProviderFlow -> navController.navigateToRegister(isOnLinkProviderFlow)},
                navigateToLogin = { navController.navigateToLogin() }
            )
        }
        composable<RegisterRoute> { backStackEntry ->
            val registerRoute = backStackEntry.toRoute<RegisterRoute>()
            // isOnLinkProviderFlow is false when coming from landing. It takes whatever value
            // ChoosePlanScreen supplies when coming from plan selection.
            RegisterScreen(
                isOnLinkProviderFlow = registerRoute.isOnLinkProviderFlow,
                logo = logo,
                navigateToLogin = { navController.navigateToLogin() },
                navigateToChooseMso = { navController.navigateToChooseMso() },
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                navigateToWebView = navigateToWebView,
                setTopAppBarState = setTopAppBarState
            )
        }
        composable<LoginRoute> { backStackEntry ->
            val loginRoute = backStackEntry.toRoute<LoginRoute>()
            LoginScreen(
                startPurchase = loginRoute.startPurchase,
                navigateToSignInWithAppleRoute = { navController.navigateToSignInWithApple() },
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                navigateToWebView = navigateToWebView,
                errorMessage = loginRoute.errorMessage,
                logo = logo,
                setTopAppBarState = setTopAppBarState
            )
        }
        composable<ChooseMsoRoute> { backStackEntry ->
            val isFromChoosePlan = navController.previousBackStackEntry?.destination?.hasRoute<ChoosePlanRoute>() == true
            ChooseMsoScreen(
                navigateToMsoLoginWebViewRoute = { msoName, msoURL -> navController.navigateToMsoLoginWebView(msoName, msoURL) },
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                setTopAppBarState = setTopAppBarState,
                isChoosePlanParent = isFromChoosePlan,
                logo = logo
            )
        }
        composable<SignInWithAppleRoute> { backStackEntry ->
            SignInWithAppleWebViewScreen(
                logo = logo,
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                navigateToLogin = { errorMessage -> navController.navigateToLogin(errorMessage = errorMessage.orEmpty()) },
                setTopAppBarState = setTopAppBarState
            )
        }
        composable<MsoLoginWebViewRoute> { backStackEntry ->
            val msoLoginWebViewRoute = backStackEntry.toRoute<MsoLoginWebViewRoute>()
            MsoLoginWebViewScreen(
                msoName = msoLoginWebViewRoute.name,
                url = msoLoginWebViewRoute.url,
                redirectDeeplink = "exampleapp://navigate/home",
                setTopAppBarState = setTopAppBarState
            )
        }
    }
}


/**
 * popUpTo with inclusive removes an existing LoginRoute and everything above it before the new one
 * is pushed. So returning to login from the Apple web view replaces the earlier login entry
 * instead of adding a second one. When no LoginRoute is on the stack, nothing is popped.
 */
private fun NavController.navigateToLogin(
    startPurchase: Boolean = false,
    errorMessage: String = ""
) {
    navigate(LoginRoute(startPurchase = startPurchase,errorMessage = errorMessage)){
        popUpTo<LoginRoute> { inclusive = true }
    }
}

/**
 * This uses the same pop-then-push rule as login. Reopening register with a different flag drops
 * the old register entry and its arguments.
 */
private fun NavController.navigateToRegister(isOnLinkProviderFlow: Boolean) {
    navigate(RegisterRoute(isOnLinkProviderFlow)){
        popUpTo<RegisterRoute> { inclusive = true }
    }
}

/**
 * Name and url travel as route arguments, so each new provider replaces the previous web view
 * entry.
 */
private fun NavController.navigateToMsoLoginWebView(name: String, url: String) {
    navigate(MsoLoginWebViewRoute(name, url)){
        popUpTo<MsoLoginWebViewRoute> { inclusive = true }
    }
}
private fun NavController.navigateToChooseMso() {
    navigate(ChooseMsoRoute){
        popUpTo<ChooseMsoRoute> { inclusive = true }
    }
}
private fun NavController.navigateToSignInWithApple() {
    navigate(SignInWithAppleRoute){
        popUpTo<SignInWithAppleRoute> { inclusive = true }
    }
}
/**
 * Only the landing forward passes startPurchase; every other caller gets the default false.
 */
private fun NavController.navigateToChoosePlan(startPurchase: Boolean = false) {
    navigate(ChoosePlanRoute(startPurchase)){
        popUpTo<ChoosePlanRoute> { inclusive = true }
    }
}
