/*
 * Draws the main screen's top app bar from an observed TopAppBarState, with a three-color vertical
 * gradient painted behind a fully transparent Material 3 TopAppBar. The title, actions, back-arrow
 * visibility and back behavior all come from that state. Because the state is read during
 * composition, changing it recomposes the bar. On phones the gradient fills a plain rectangle,
 * while other device types get a rounded top-start corner. The back arrow does not navigate by
 * itself; it passes the NavController to the state's onNavigateBack callback.
 */
package com.norrivan.presentation.main.topAppBar.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.R
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainTopAppBar(
    navController: NavController,
    topAppBarState: State<TopAppBarState>,
    modifier: Modifier = Modifier
) {
    // Reading LocalConfiguration.current means a configuration change, such as a rotation or
    // resize, recomposes the bar and re-evaluates the phone check.
    val deviceType = getDeviceType(LocalConfiguration.current)
    val isPhone = isPhone(deviceType = deviceType)
    TopAppBar(
        title = topAppBarState.value.title,
        modifier = if (isPhone) {
            // Brush.verticalGradient places the first color at the top, so the end color sits at
            // the top edge and the start color at the bottom.
            modifier.background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colorResource(id = R.color.action_bar_end_color),
                        colorResource(id = R.color.action_bar_center_color),
                        colorResource(id = R.color.action_bar_start_color)
                    )
                )
            )
        } else {
            // Only the top-start corner takes the dimension radius; the other three corners stay
            // square.
            modifier.background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colorResource(id = R.color.action_bar_end_color),
                        colorResource(id = R.color.action_bar_center_color),
                        colorResource(id = R.color.action_bar_start_color)
                    )
                ),
                shape = RoundedCornerShape(
                    topStart = dimensionResource(id = com.norrivan.presentation.R.dimen.home_screens_top_start_radius),
                    topEnd = 0.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                )
            )
        },
        navigationIcon = {
            AnimatedVisibility(
                visible = topAppBarState.value.shouldDisplayNavigationIcon,
                enter = expandHorizontally(tween(200, easing = LinearEasing)),
                exit = shrinkHorizontally(tween(200, easing = LinearEasing))
            ) {
                // The 40dp box is clipped to a circle, so the button's content is kept within that
                // round area.
                Box(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .size(40.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The lambda is remembered per State object and NavController, so it is not
                    // rebuilt on every recomposition. It reads topAppBarState.value only when
                    // clicked, so the latest onNavigateBack is still used after the state value
                    // changes.
                    IconButton(onClick = remember(topAppBarState, navController) {
                        { topAppBarState.value.onNavigateBack.invoke(navController) }
                    }) {
                        // The white tint is needed because the icon's default tint would follow
                        // navigationIconContentColor, which is transparent below.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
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
            navigationIconContentColor = Color.Transparent,
            titleContentColor = Color.Transparent,
            actionIconContentColor = Color.Transparent
        )
    )
}
