/*
 * composed lets the modifier remember its own interaction source for each element it is applied
 * to, since remember needs a composition; isDisabled is inverted into clickable's enabled.
 */
package com.norrivan.presentationcommon.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * A clickable without ripple or any other press indication. With [isDisabled] the element does
 * not react to clicks.
 */
fun Modifier.noRippleEffectClickable(
    isDisabled: Boolean = false,
    onClick: () -> Unit,
): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        enabled = !isDisabled,
        onClick = onClick,
    )
}
