/*
 * Combines clickable with a throttle for each element. composed is needed so the throttle and the
 * interaction source are remembered for each element the modifier is applied to.
 */
package com.norrivan.presentationcommon.components.throttledClick

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * [clickable] that drops repeated clicks arriving within the throttle window of the last click it
 * passed on. [showRipple] false removes the press indication.
 */
fun Modifier.throttledClickable(
    enabled: Boolean = true,
    showRipple: Boolean = true,
    onClick: () -> Unit,
): Modifier = composed {
    // Uses the default 500 ms interval; the throttle persists across recompositions, so its window
    // spans them.
    val throttle = remember { MultipleEventsThrottle.get() }
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = if (showRipple) ripple() else null,
        enabled = enabled,
        onClick = { throttle.processEvent(onClick) },
    )
}
