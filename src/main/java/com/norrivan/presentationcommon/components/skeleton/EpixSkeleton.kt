/*
 * Draws a skeleton loading box. An infinite transition drives a progress from 0 to 1, which moves
 * a three-stop diagonal gradient across the base colour; two backgrounds are layered in one box
 * clipped to the shape.
 */
package com.norrivan.presentationcommon.components.skeleton

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.norrivan.presentationcommon.theme.skeletonBackgroundColor
import com.norrivan.presentationcommon.theme.skeletonHighlightColor

/**
 * Loading placeholder: a box in the skeleton colour with a highlight sweeping across it. The
 * caller's modifier gives its size.
 */
@Composable
fun EpixSkeleton(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(4.dp),
    color: Color = skeletonBackgroundColor,
) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = SWEEP_DURATION_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "skeletonSweep"
    )
    // Maps progress to a start offset from -SWEEP_WIDTH to +SWEEP_WIDTH: progress 0 gives -1000,
    // 0.5 gives 0 and 1 gives 1000, so the band sweeps in from outside and out past the far edge.
    val start = progress * SWEEP_WIDTH * 2 - SWEEP_WIDTH
    // Beyond its start and end points the gradient clamps to its edge stops, which are the base
    // colour, so only the band between them shows the highlight.
    val brush = Brush.linearGradient(
        colors = listOf(color, skeletonHighlightColor, color),
        start = Offset(start, 0f),
        end = Offset(start + SWEEP_WIDTH, SWEEP_WIDTH)
    )
    Box(
        modifier = modifier
            .background(color = color, shape = shape)
            .background(brush = brush, shape = shape)
    )
}

private const val SWEEP_DURATION_MS = 1200
private const val SWEEP_WIDTH = 1000f
