/*
 * Draws a refresh icon for pull-to-refresh whose top padding, opacity and rotation follow the pull
 * distance, and which spins without end while refreshing. The pull fraction from the state,
 * clamped to 0..1, sets the padding and, before refreshing, the alpha and a rotation of up to one
 * full turn. When isRefreshing becomes true, a launched effect records the angle reached by
 * pulling and runs an endless linear spin on top of it. On tablets a 48dp spacer is placed in the
 * box before the icon.
 */
package com.norrivan.presentation.mainMediaContent.home.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import com.norrivan.presentation.R
import com.norrivan.presentation.components.statusBarPadding
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isTablet
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent5

@Composable
fun HomeRefreshIndicator(
    state: PullToRefreshState,
    isRefreshing: Boolean,
    modifier: Modifier = Modifier,
) {
    val indicatorPadding = dimensionResource(id = R.dimen.refresh_indicator_padding)
    val spinAngle = remember { Animatable(0f) }
    // Rotation reached by pulling, so the spin continues from where the pull left the icon
    var refreshStartAngle by remember { mutableFloatStateOf(0f) }

    // distanceFraction can go past 1 on an overpull, so it is clamped to keep padding, alpha and
    // rotation within one full pull; for example, 1.4 becomes 1.
    val pullProgress = state.distanceFraction.coerceIn(0f, 1f)
    val indicatorPaddingTop = indicatorPadding * pullProgress

    // Keyed on isRefreshing, so every change cancels the running coroutine, and the spin with it,
    // before a new one starts.
    LaunchedEffect(isRefreshing) {
        if (isRefreshing) {
            // A pull at progress 0.5 gives 180 degrees, so the spin continues from where the pull
            // left the icon instead of jumping back.
            refreshStartAngle = pullProgress * 360f
            // Resets the offset so that each refresh begins adding from 0.
            spinAngle.snapTo(0f)
            // Suspends for as long as refreshing lasts and repeats one turn every 1000 ms.
            spinAngle.animateTo(
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1000, easing = LinearEasing)
                )
            )
        }
    }

    Box(
        modifier = modifier
            .statusBarPadding()
            .padding(
                vertical = indicatorPaddingTop
            ),
        contentAlignment = Alignment.Center
    ) {
        if (isTablet(getDeviceType(LocalConfiguration.current))) {
            VerticalSpacer48dp()
        }
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.refresh_indicator_size))
                .graphicsLayer {
                    // Opacity grows with the pull and is full once refreshing starts.
                    alpha = if (isRefreshing) 1f else pullProgress

                    rotationZ = if (isRefreshing) {
                        // The sum can go past 360, which draws the same as its remainder after a
                        // full turn.
                        refreshStartAngle + spinAngle.value
                    } else {
                        360f * pullProgress
                    }
                },
            tint = accent5
        )
    }
}
