/*
 * Builds the startup navigation graph as a Compose NavHost. It picks a start destination from two
 * flags and registers one composable per type-safe route. Screens never receive navController;
 * they get lambdas that call the private NavController extensions at the end. Each extension
 * builds the route object with its arguments and navigates with popUpToType of that same route
 * type. Destinations either decode their arguments with toRoute or check previousBackStackEntry to
 * learn which screen opened them, and setTopAppBarState reaches every screen except StartupScreen.
 */
package com.norrivan.presentation.startup.components

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.norrivan.presentation.choosePlan.components.ChoosePlanScreen
import com.norrivan.presentation.components.utils.popUpToType
import com.norrivan.presentation.login.chooseMso.components.ChooseMsoScreen
import com.norrivan.presentation.login.components.LoginScreen
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginWebViewScreen
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleWebViewScreen
import com.norrivan.presentation.register.components.RegisterScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.webView.WebViewScreen

@Composable
fun StartupNavHost(
    navController: NavHostController,
    isChoosePlanRoute: Boolean,
    isLoginRoute: Boolean,
    logo: String,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier
) {
    // The branch order sets priority: when both flags are true, ChoosePlanRoute wins. When both
    // are false, the graph starts at StartupRoute. The start destination is given as a route
    // class, not as a route instance with arguments.
    val startDestination = when {
        isChoosePlanRoute -> ChoosePlanRoute::class
        isLoginRoute -> LoginRoute::class
        else -> StartupRoute::class
    }
    // Enter and exit are both 100 ms fades. No pop transitions are passed, so NavHost's defaults
    // apply, and those reuse these same fades on back navigation.
    NavHost(
        navController,
        startDestination,
        modifier = modifier.fillMaxSize(),
        enterTransition = { fadeIn(animationSpec = tween(100)) },
        exitTransition = { fadeOut(animationSpec = tween(100)) },
    ) {
        // From the startup screen, registration always opens with isOnLinkProviderFlow set to
        // false. Only ChoosePlanScreen can pass a different value.
        composable<StartupRoute> {
            StartupScreen(
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                navigateToLogin = { navController.navigateToLogin() },
                navigateToRegister = { navController.navigateToRegister(false) }
            )
        }

        composable<ChoosePlanRoute> { backStackEntry ->
            val startPurchase = backStackEntry.toRoute<ChoosePlanRoute>().startPurchase
            // This is true only when the entry directly beneath is StartupRoute. When
            // ChoosePlanRoute is the start destination, previousBackStackEntry is null and the
            // elvis turns that into false.
            val isMoreMenuStartup =
                navController.previousBackStackEntry?.destination?.hasRoute<StartupRoute>() ?: false
            ChoosePlanScreen(
                startPurchase = startPurchase,
                isStartupParent = isMoreMenuStartup,
                logo = logo,
                navigateToRegister = {
                    navController.navigateToRegister(
                        isOnLinkProviderFlow = it
                    )
                },
                navigateToWebView = { title, url -> navController.navigateToWebView(title, url) },
                navigateToChooseMso = { navController.navigateToChooseMso() },
                navigateToLogin = { navController.navigateToLogin() },
                setTopAppBarState = setTopAppBarState,
            )
        }

        // The flag is decoded from this entry's own route arguments, so it comes from whichever
        // caller built the RegisterRoute.
        composable<RegisterRoute> { backStackEntry ->
            val isOnLinkProviderFlow =
                backStackEntry.toRoute<RegisterRoute>().isOnLinkProviderFlow
            // The navigateToLogin and navigateToChoosePlan callbacks forward the screen's
            // startPurchase value into the next route. This carries a pending purchase across
            // screens.
            RegisterScreen(
                isOnLinkProviderFlow = isOnLinkProviderFlow,
                logo = logo,
                navigateToLogin = { navController.navigateToLogin(startPurchase = it) },
                navigateToChooseMso = { navController.navigateToChooseMso() },
                navigateToChoosePlan = { navController.navigateToChoosePlan(it) },
                navigateToWebView = { title, url -> navController.navigateToWebView(title, url) },
                setTopAppBarState = setTopAppBarState,
            )
        }

        composable<LoginRoute> { backStackEntry ->
            val args = backStackEntry.toRoute<LoginRoute>()
            val startPurchase = args.startPurchase
            val errorMessage = args.errorMessage

            LoginScreen(
                startPurchase = startPurchase,
                errorMessage = errorMessage,
                logo = logo,
                navigateToSignInWithAppleRoute = { navController.navigateToSignInWithAppleRoute() },
                navigateToChoosePlan = { navController.navigateToChoosePlan(startPurchase = it) },
                navigateToWebView = { title, url -> navController.navigateToWebView(title, url) },
                setTopAppBarState = setTopAppBarState,
            )
        }

        composable<ChooseMsoRoute> {
            // This uses the same check as the plan screen. It is false when ChooseMso has no entry
            // beneath it, or when that entry is any route other than ChoosePlanRoute.
            val isChoosePlanBackStackEntry =
                navController.previousBackStackEntry?.destination?.hasRoute<ChoosePlanRoute>()
                    ?: false
            ChooseMsoScreen(
                isChoosePlanParent = isChoosePlanBackStackEntry,
                logo = logo,
                setTopAppBarState = setTopAppBarState,
                navigateToMsoLoginWebViewRoute = { title, url ->
                    navController.navigateToMsoLoginWebViewRoute(
                        title,
                        url
                    )
                },
                navigateToChoosePlan = { navController.navigateToChoosePlan() }

            )
        }

        composable<SignInWithAppleRoute> {
            SignInWithAppleWebViewScreen(
                logo = logo,
                navigateToChoosePlan = { navController.navigateToChoosePlan() },
                navigateToLogin = { navController.navigateToLogin(errorMessage = it ?: "") },
                setTopAppBarState = setTopAppBarState,
            )
        }

        composable<WebViewRoute> { backStackEntry ->
            val args = backStackEntry.toRoute<WebViewRoute>()
            // The route stores the page heading in a field called name, and WebViewScreen receives
            // it as title.
            val title = args.name
            val url = args.url
            WebViewScreen(
                url = url,
                title = title,
                setTopAppBarState = setTopAppBarState,
            )
        }

        // The route's name is passed as msoName; the redirect target is not part of the route.
        composable<MsoLoginWebViewRoute>{backStackEntry ->
            val args = backStackEntry.toRoute<MsoLoginWebViewRoute>()
            // redirectDeeplink is a fixed app-scheme URI rather than a route argument, so every MSO login
            // screen receives the same value.
            MsoLoginWebViewScreen(
                msoName = args.name,
                url = args.url,
                redirectDeeplink = "epixnow://navigate/home",
                setTopAppBarState = setTopAppBarState
            )
        }
    }
}

/**
 * Both arguments have defaults, so a plain navigateToLogin() opens login with no pending purchase
 * and an empty error.
 */
private fun NavController.navigateToLogin(
    startPurchase: Boolean = false,
    errorMessage: String = ""
) {
    // Each call creates a new LoginRoute instance, so the arguments given here replace those of
    // any earlier login entry.
    navigate(LoginRoute(startPurchase, errorMessage)) {
        popUpToType<LoginRoute>()
    }
}

private fun NavController.navigateToRegister(isOnLinkProviderFlow: Boolean) {
    navigate(RegisterRoute(isOnLinkProviderFlow)) {
        popUpToType<RegisterRoute>()
    }
}

/**
 * The name parameter fills the route's name field, which the WebViewRoute destination then reads
 * back as the page title.
 */
private fun NavController.navigateToWebView(
    name: String,
    url: String
) {
    navigate(WebViewRoute(name, url)) {
        popUpToType<WebViewRoute>()
    }
}

private fun NavController.navigateToMsoLoginWebViewRoute(name: String, url: String) {
    navigate(
        MsoLoginWebViewRoute(
            name = name,
            url = url
        )
    ) {
        popUpToType<MsoLoginWebViewRoute>()
    }
}

private fun NavController.navigateToChooseMso() {
    navigate(ChooseMsoRoute) {
        popUpToType<ChooseMsoRoute>()
    }
}

private fun NavController.navigateToSignInWithAppleRoute() {
    navigate(SignInWithAppleRoute) {
        popUpToType<SignInWithAppleRoute>()
    }
}

/**
 * The default is false, so callbacks that call this without an argument open the plan screen
 * without starting a purchase.
 */
private fun NavController.navigateToChoosePlan(startPurchase: Boolean = false) {
    navigate(ChoosePlanRoute(startPurchase)) {
        popUpToType<ChoosePlanRoute>()
    }
}
