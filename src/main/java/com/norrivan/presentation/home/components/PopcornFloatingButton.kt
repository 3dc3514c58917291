/*
 * Draws a popcorn floating button in the bottom-end corner of its parent Box, with the label
 * "Surprise me" shown only while shouldExpand is true. The same flag also drives a 600ms spin of
 * the icon. Clicks go straight to onClick.
 */
package com.norrivan.presentation.home.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2

/**
 * Declared on BoxScope because it places itself with align, so callers must put it inside a Box.
 */
@Composable
fun BoxScope.PopcornFloatingButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shouldExpand: Boolean = false,
) {
    // The value is animated toward a new target each time shouldExpand changes. For example, going
    // from false to true spins the icon from 0 to 360 degrees (one full turn), and going back
    // returns it to 0.
    val rotation by animateFloatAsState(
        targetValue = if (shouldExpand) 360f else 0f,
        animationSpec = tween(
            durationMillis = 600,
        ),
    )
    // The expanded flag is read through a State that each recomposition refreshes with the latest
    // shouldExpand.
    val shouldExpandState by rememberUpdatedState(newValue = shouldExpand)
    // One shape serves both the gradient background and the button's own outline, so the gradient
    // follows the button's edge.
    val shape = CircleShape
    // The container is transparent and every elevation is 0, so the gradient drawn by the modifier
    // is the only visible fill. Padding comes before background, so the gradient is inset with the
    // button. The bottom inset is the media collection padding plus 16dp.
    ExtendedFloatingActionButton(
        onClick = onClick,
        modifier = modifier
            .padding(
                end = 16.dp,
                bottom = dimensionResource(id = R.dimen.main_media_collection_bottom_padding) + 16.dp,
            )
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        background2,
                        background1,
                    ),
                    tileMode = TileMode.Decal,
                ),
                shape = shape,
            )
            .align(alignment = Alignment.BottomEnd),
        expanded = shouldExpandState,
        shape = shape,
        containerColor = Color.Transparent,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
        ),
        icon = {
            Icon(
                painter = painterResource(id = R.drawable.ic_home_popcorn),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .graphicsLayer {
                        // The rotation is read inside the graphicsLayer block, so animation frames
                        // update the layer without recomposing the Icon.
                        rotationZ = rotation
                    },
                tint = Color.White,
            )
        },
        text = {
            Text(text = "Surprise me")
        },
    )
}

/**
 * This shows the collapsed state, since shouldExpand defaults to false. Only the icon appears, at
 * 0 rotation.
 */
@Preview
@Composable
private fun PopcornFloatingButtonPreview() {
    EpixTheme {
        // Box provides the BoxScope receiver that PopcornFloatingButton requires.
        Box {
            PopcornFloatingButton(onClick = {})
        }
    }
}
