/*
 * Draws the startup screen's top app bar from a shared TopAppBarState, picking a centered or
 * start-aligned Material 3 bar on each recomposition. Both branches build the same bar: a vertical
 * gradient painted behind a transparent container, a 56 dp height, actions taken from the state,
 * and a back button that fades in and out. The state's navigation callback gets the
 * NavHostController passed in here, so the back behaviour is decided by whoever fills the state.
 * Reading the state's value here makes this composable recompose when the state changes.
 */
package com.norrivan.presentation.startup.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.R

/**
 * Displays the startup top app bar.
 * @param[navController] The [NavHostController] that controls the single-activity navigation architecture.
 * @param[topAppBarState] The [State] that holds the current [TopAppBarState].
 * It controls how the top app bar is displayed.
 * @param[modifier] The [Modifier] to be applied to the top app bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StartupTopAppBar(
    navController: NavHostController,
    topAppBarState: State<TopAppBarState>,
    modifier: Modifier = Modifier
) {
    // When isCentered flips, the other branch's bar is composed in place of the current one,
    // because each call site is its own composition group.
    if (topAppBarState.value.isCentered) {
        // The gradient is drawn by the modifier and the container colors are transparent, so the
        // gradient shows through. The list runs from the end color at the top to the start color
        // at the bottom. A title that takes its color from the content color is drawn invisible
        // because titleContentColor is transparent, while content with its own colors, such as an
        // image, still shows.
        CenterAlignedTopAppBar(
            title = topAppBarState.value.title,
            modifier = modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colorResource(R.color.action_bar_end_color),
                            colorResource(R.color.action_bar_center_color),
                            colorResource(R.color.action_bar_start_color)
                        )
                    )
                ),
            navigationIcon = {
                AnimatedVisibility(
                    visible = topAppBarState.value.shouldDisplayNavigationIcon,
                    enter = fadeIn(tween(400)),
                    exit = fadeOut(tween(400))
                ) {
                    // The minimum interactive size keeps the touch target at least 48 dp, while
                    // the 40 dp circle is centered inside it and clips the button's ripple to a
                    // round shape.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier =
                        Modifier
                            .minimumInteractiveComponentSize()
                            .size(40.dp)
                            .clip(CircleShape)
                    ) {
                        // The click lambda is remembered against the State holder, not its value,
                        // so it survives recomposition. It still reads value when tapped, so the
                        // latest onNavigateBack is the one called.
                        IconButton(
                            onClick =
                            remember(topAppBarState, navController) {
                                { topAppBarState.value.onNavigateBack.invoke(navController) }
                            }
                        ) {
                            // The description comes from a string resource, so screen readers
                            // announce the back arrow in the user's language.
                            Icon(
                                painter = painterResource(R.drawable.ic_back),
                                contentDescription = stringResource(R.string.arrow_back_content_description)
                            )
                        }
                    }
                }
            },
            actions = topAppBarState.value.actions,
            expandedHeight = 56.dp,
            colors =
            TopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
                navigationIconContentColor = TopAppBarDefaults.topAppBarColors().navigationIconContentColor,
                titleContentColor = Color.Transparent,
                actionIconContentColor = TopAppBarDefaults.topAppBarColors().actionIconContentColor
            )
        )
    } else {
        // This branch matches the centered one in every argument except the bar type, so a change
        // to colors, height, gradient or the back button must be made in both branches.
        TopAppBar(
            title = topAppBarState.value.title,
            modifier = modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colorResource(R.color.action_bar_end_color),
                            colorResource(R.color.action_bar_center_color),
                            colorResource(R.color.action_bar_start_color)
                        )
                    )
                ),
            navigationIcon = {
                AnimatedVisibility(
                    visible = topAppBarState.value.shouldDisplayNavigationIcon,
                    enter = fadeIn(tween(400)),
                    exit = fadeOut(tween(400))
                ) {
                    // This uses the same 48 dp minimum touch target with a 40 dp clipped circle as
                    // the centered branch.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier =
                        Modifier
                            .minimumInteractiveComponentSize()
                            .size(40.dp)
                            .clip(CircleShape)
                    ) {
                        // This is remembered the same way as the centered branch, so a tap calls
                        // the callback held in the state at that moment.
                        IconButton(
                            onClick = remember(topAppBarState, navController) {
                                { topAppBarState.value.onNavigateBack.invoke(navController) }
                            }
                        ) {
                            // The icon is tinted with the default navigationIconContentColor,
                            // which stays visible even though the title content color is
                            // transparent.
                            Icon(
                                painter = painterResource(R.drawable.ic_back),
                                contentDescription = stringResource(R.string.arrow_back_content_description)
                            )
                        }
                    }
                }
            },
            actions = topAppBarState.value.actions,
            expandedHeight = 56.dp,
            colors = TopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
                navigationIconContentColor = TopAppBarDefaults.topAppBarColors().navigationIconContentColor,
                titleContentColor = Color.Transparent,
                actionIconContentColor = TopAppBarDefaults.topAppBarColors().actionIconContentColor
            )
        )
    }
}
