/*
 * Draws a Material 3 top app bar for the settings screens. Its title, back-button visibility, back
 * action and action items all come from a TopAppBarState held in a State, and reading .value
 * during composition means a new state value recomposes the bar. The bar's container colors are
 * transparent, so the vertical gradient drawn by the background modifier shows through. The back
 * button fades in and out over 400 ms. On click it hands the given NavController to the state's
 * onNavigateBack, so whoever supplies the state decides how back navigation happens.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.norrivan.presentationcommon.R

/**
 * The opt-in is needed because TopAppBar and TopAppBarColors are marked experimental in Material
 * 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsTopAppBar(
    navController: NavController,
    topAppBarState: State<TopAppBarState>,
    modifier: Modifier = Modifier
) {
    // The gradient runs top to bottom from action_bar_end_color through the center color to
    // action_bar_start_color. Both containerColor and scrolledContainerColor are transparent, so
    // scrolling never paints over the gradient. expandedHeight pins the bar at 56 dp. The
    // navigation and action icon colors are taken from the default Material top bar colors.
    TopAppBar(
        title = topAppBarState.value.title,
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colorResource(id = R.color.action_bar_end_color),
                        colorResource(id = R.color.action_bar_center_color),
                        colorResource(id = R.color.action_bar_start_color)
                    )
                )
            ),
        navigationIcon = {
            AnimatedVisibility(
                visible = topAppBarState.value.shouldDisplayNavigationIcon,
                enter = fadeIn(animationSpec = tween(400)),
                exit = fadeOut(animationSpec = tween(400))
            ) {
                // minimumInteractiveComponentSize is applied before size(40.dp), so the touch
                // target can stay at the Material minimum while the drawn box is 40 dp;
                // clip(CircleShape) then makes that box round.
                Box(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .size(40.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The lambda reads topAppBarState.value when the click happens, so it calls
                    // the onNavigateBack of the current state rather than the state seen at
                    // composition.
                    IconButton(
                        onClick = { topAppBarState.value.onNavigateBack.invoke(navController) },
                        content = {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null
                            )
                        }
                    )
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
