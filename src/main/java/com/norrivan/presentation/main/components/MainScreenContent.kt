/*
 * Assembles the main app shell: a Scaffold with a top app bar, a bottom bar on phones or a side
 * rail on tablets, the navigation host, and an offline dialog layered over the content. Flags for
 * the current route come from the observed back stack entry, so every navigation recomposes this
 * function and recalculates which navigation chrome is shown. Menu clicks and dialog dismissal are
 * not handled here. They are sent out through setAction as MainAction values, and the incoming
 * state decides the selected item and whether the dialog appears. The nav host and the top bar
 * share one navController.
 */
package com.norrivan.presentation.main.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.main.MainContract
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBar
import com.norrivan.presentation.noInternet.NoNetworkDialog
import com.norrivan.presentation.settings.components.SettingsRoute
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import kotlinx.collections.immutable.toImmutableList

/**
 * When the caller supplies no navController, a new one is remembered in this composition. The top
 * bar, both menus and the nav host then work on that same instance.
 */
@Composable
fun MainScreenContent(
    state: MainContract.MainState,
    setAction: (MainContract.MainAction) -> Unit,
    modifier: Modifier = Modifier,
    navController: NavController = rememberNavController()
) {
    // This is read from the current configuration, so a rotation or resize recomposes here and can
    // switch between the bottom bar and the side rail.
    val isPhone =
        isPhone(deviceType = getDeviceType(configuration = LocalConfiguration.current))
    // One holder is shared by both bars' users: MainNavHost writes it through
    // setTopAppBarState, and MainTopAppBar reads it.
    val topAppBarState = remember { mutableStateOf(TopAppBarState()) }
    // The destination is null until the graph is set. In that case every route flag below is
    // false, and isMainDestination starts out true.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val destination = navBackStackEntry?.destination
    // Unlike the settings check, hasRoute here looks only at the destination itself, not at its
    // parent graphs.
    val isCollectionDetailsScreen =
        destination?.hasRoute(CollectionDetailsRoute::class) == true
    val isPopcornChatScreen = destination?.hasRoute(PopcornChatRoute::class) == true
    val isSearchScreen = destination?.hasRoute(SearchRoute::class) == true
    val isMovieDetailsScreen =
        destination?.hasRoute(MovieDetailsRoute::class) == true
    val isSeriesDetailsScreen =
        destination?.hasRoute(SeriesDetailsRoute::class) == true
    // Settings screens are nested, so the whole parent chain is checked
    val isSettingsScreen =
        destination?.hierarchy?.any { it.hasRoute(SettingsRoute::class) } == true
    // Navigation bars are only shown when none of the detail screens is active
    val isMainDestination = !listOf(
        isCollectionDetailsScreen,
        isSearchScreen,
        isMovieDetailsScreen,
        isSeriesDetailsScreen,
        isPopcornChatScreen,
        isSettingsScreen
    ).any { it }
    // The top bar is pushed right by 72.dp under the same condition that draws TabletNavigation.
    // From the Scaffold padding only the left and right insets are applied, using a fixed
    // left-to-right direction. The top and bottom insets are not applied to the Row.
    Scaffold(
        modifier = modifier,
        topBar = {
            MainTopAppBar(
                navController = navController,
                topAppBarState = topAppBarState,
                modifier = Modifier
                    .zIndex(1f)
                    .padding(start = if (isMainDestination && !isPhone) 72.dp else 0.dp)
            )
        },
        bottomBar = {
            if (isPhone) {
                // The bar stays composed on phones and slides in or out by its own full height
                // over 500 ms. On tablets the bottom bar slot emits nothing.
                AnimatedVisibility(
                    visible = isMainDestination,
                    enter = slideInVertically(
                        animationSpec = tween(500),
                        initialOffsetY = { it }
                    ),
                    exit = slideOutVertically(tween(500), targetOffsetY = { it })
                ) {
                    // The item's name is sent as the route in MenuItemClicked. The highlight
                    // follows state.selectedMenuItemRoute, so it changes only after that action
                    // has updated the state.
                    BottomNavigation(
                        menuItems = state.menuItems.toImmutableList(),
                        selectedItem = state.selectedMenuItemRoute,
                        onMenuItemSelected = { setAction(MainContract.MainAction.MenuItemClicked(it.name)) }
                    )
                }
            }
        }
    ) { paddingValues ->
        Row(
            modifier = Modifier
                .padding(
                    start = paddingValues.calculateLeftPadding(LayoutDirection.Ltr),
                    end = paddingValues.calculateRightPadding(LayoutDirection.Ltr)
                )
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            background2,
                            background3
                        )
                    )
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The rail takes the start of the Row, ahead of the content. It is left out on detail
            // and settings screens, so the nav host has the full width there.
            if (!isPhone && isMainDestination) {
                TabletNavigation(
                    menuItems = state.menuItems.toImmutableList(),
                    selectedItem = state.selectedMenuItemRoute,
                    onMenuItemSelected = { setAction(MainContract.MainAction.MenuItemClicked(it.name)) },
                )
            }
            // The Box stacks the dialog above the nav host. The host paints the same gradient as
            // the Row behind it.
            Box {
                MainNavHost(
                    modifier = Modifier.background(
                        Brush.verticalGradient(
                            listOf(
                                background2,
                                background3
                            )
                        )
                    ),
                    navController = navController,
                    setTopAppBarState = { topAppBarState.value = it }
                )
                // Both conditions must hold. Once dismissedNetworkDialog is true, the dialog stays
                // hidden while offline until the state clears that flag.
                if (!state.hasInternetConnection && !state.dismissedNetworkDialog) {
                    NoNetworkDialog(
                        onDismiss = { setAction(MainContract.MainAction.DismissNetworkDialog) }
                    )
                }
            }
        }
    }
}

/**
 * This preview draws only an empty EpixTheme, with none of the screen content.
 */
@Composable
private fun MainScreenContentPreview() {
    EpixTheme {
    }
}
