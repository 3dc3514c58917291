/*
 * Offers two throttled buttons, one for Material 3 and one for Material 2. Both pass every
 * argument straight to the library Button and only wrap onClick. The Material 2 overload requires
 * its colors as the second parameter, so a call without colors resolves to the Material 3 form.
 */
package com.norrivan.presentationcommon.components.throttledClick

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/** A [Button] whose clicks go through a [MultipleEventsThrottle], so rapid repeat taps are dropped. */
@Composable
fun ThrottledClickButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // Remembered so the throttle and its last-event time survive recomposition. Each button has
    // its own throttle, so taps on different buttons do not throttle each other.
    val throttle = remember { MultipleEventsThrottle.get() }
    // The click lambda captures onClick, so after recomposition it calls the latest one while
    // keeping the remembered throttle.
    Button(
        onClick = { throttle.processEvent(onClick) },
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = colors,
        elevation = elevation,
        border = border,
        contentPadding = contentPadding,
        content = content,
    )
}

/** The same throttled button for callers styled with the Material (2) button colours. */
@Composable
fun ThrottledClickButton(
    onClick: () -> Unit,
    colors: androidx.compose.material.ButtonColors,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = androidx.compose.material.MaterialTheme.shapes.small,
    elevation: androidx.compose.material.ButtonElevation? = androidx.compose.material.ButtonDefaults.elevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = androidx.compose.material.ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // The same per-button throttle as the Material 3 form, so a double tap within 500 ms calls
    // onClick once.
    val throttle = remember { MultipleEventsThrottle.get() }
    androidx.compose.material.Button(
        onClick = { throttle.processEvent(onClick) },
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = colors,
        elevation = elevation,
        border = border,
        contentPadding = contentPadding,
        content = content,
    )
}
