/*
 * Draws the details screen's top bar, whose title, actions and back button all come from one
 * TopAppBarState held in a Compose State. Reading topAppBarState.value here means each new state
 * value recomposes the bar. The back arrow fades in or out over 400 ms as
 * shouldDisplayNavigationIcon changes. A tap passes the NavController to the state's
 * onNavigateBack callback, so the state decides how to go back.
 */
package com.norrivan.presentation.details.detailsTopAppBar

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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.R

/**
 * The opt-in is needed because the Material3 TopAppBar called below is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailsTopAppBar(
    navController: NavController,
    topAppBarState: State<TopAppBarState>,
    modifier: Modifier = Modifier,
) {

    // The gradient is painted top to bottom in list order, so the end colour sits at the top and
    // the start colour at the bottom. The bar's height is fixed at 56 dp.
    TopAppBar(
        title = topAppBarState.value.title,
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        colorResource(id = R.color.action_bar_end_color),
                        colorResource(id = R.color.action_bar_center_color),
                        colorResource(id = R.color.action_bar_start_color),
                    ),
                ),
            ),
        navigationIcon = {
            AnimatedVisibility(
                visible = topAppBarState.value.shouldDisplayNavigationIcon,
                enter = fadeIn(animationSpec = tween(400)),
                exit = fadeOut(
                    animationSpec = tween(400),
                ),
            ) {
                // The visible button is 40 dp and clipped to a circle, while
                // minimumInteractiveComponentSize still reserves a larger touch area around it.
                Box(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .size(40.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The state is read when the click happens, so the callback comes from the
                    // current TopAppBarState.
                    IconButton(onClick = {
                        topAppBarState.value.onNavigateBack(navController)
                    }) {
                        // The string resource gives screen readers a label for the arrow.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = stringResource(id = R.string.menu_item_back),
                        )
                    }
                }
            }
        },
        actions = topAppBarState.value.actions,
        expandedHeight = 56.dp,
    )

}
