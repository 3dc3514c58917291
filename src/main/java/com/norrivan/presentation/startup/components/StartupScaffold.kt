/*
 * Builds the startup screen shell: a Material3 Scaffold whose top bar fades in and out with the
 * current navigation destination, and whose body hosts the startup navigation graph over a
 * vertical gradient. The top bar state is owned here and passed both to StartupTopAppBar and,
 * through a setter lambda, to the nav host's screens. An activity-scoped view model supplies the
 * logo and the connectivity flags that decide whether the no-network dialog is shown.
 */
package com.norrivan.presentation.startup.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norrivan.presentation.noInternet.NoNetworkDialog
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.StartupTopAppBarContract
import com.norrivan.presentation.startup.StartupTopAppBarViewModel
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun StartupScaffold(
    isChoosePlanRoute: Boolean,
    isLoginRoute: Boolean,
    modifier: Modifier = Modifier
) {
    // The cast throws if there is no current activity or it is not a ComponentActivity; the
    // activity then serves as the view model store owner.
    val context = LocalActivity.current as ComponentActivity
    val navController = rememberNavController()
    // Kept with remember, so it survives recomposition but not activity recreation.
    val topAppBarState: MutableState<TopAppBarState> = remember {
        mutableStateOf(TopAppBarState())
    }
    // Scoping to the activity, not the nav back stack entry, means every screen in this host
    // resolves the same view model instance.
    val viewModel = koinViewModel<StartupTopAppBarViewModel>(viewModelStoreOwner = context)
    // The flow is collected only while the lifecycle is at least STARTED, and reading value
    // recomposes this function on each new state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    val customer = uiState.logo
    // Null until the graph has a back stack entry; the visibility check then evaluates null ==
    // false, which is false, so the bar stays hidden.
    val destination = navController.currentBackStackEntryAsState().value?.destination

    // Only start, end and bottom insets are applied to the body; top padding is left out.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            // The top bar is shown only outside the startup route
            AnimatedVisibility(
                visible = destination?.hierarchy?.any { it.hasRoute<StartupRoute>() } == false,
                enter = fadeIn(tween(300)),
                exit = fadeOut(tween(300)),
                content = {
                    StartupTopAppBar(
                        navController = navController,
                        topAppBarState = topAppBarState
                    )
                }
            )
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(
                    start = paddingValues.calculateLeftPadding(LayoutDirection.Ltr),
                    end = paddingValues.calculateRightPadding(LayoutDirection.Ltr),
                    bottom = paddingValues.calculateBottomPadding()

                )
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(background2, background3)))
        ) {
            // The Box stacks the dialog above the nav host instead of placing it below in the
            // Column.
            Box {
                StartupNavHost(
                    navController = navController,
                    isChoosePlanRoute = isChoosePlanRoute,
                    isLoginRoute = isLoginRoute,
                    logo = customer,
                    setTopAppBarState = { state -> topAppBarState.value = state }
                )
                // Shown only while offline and not dismissed; dismissing sends an action, so the
                // dialog disappears only once the view model sets dismissedNetworkDialog.
                if (uiState.hasInternetConnection.not() && uiState.dismissedNetworkDialog.not()) {
                    NoNetworkDialog(
                        onDismiss = {
                            viewModel.setAction(StartupTopAppBarContract.StartupTopAppBarAction.DismissNetworkDialog)
                        }
                    )
                }
            }

        }
    }

}
