/*
 * Supplies fixed-size gap composables: each function places an empty Compose Spacer whose width
 * (the Horizontal functions) or height (the Vertical functions) is set to the dp value in its
 * name. That size is applied after any modifier the caller passes in. The functions share no state
 * and need no call order. A caller picks one to put a fixed gap between siblings in a Row or
 * Column.
 */
package com.norrivan.presentationcommon.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each function takes an optional modifier so callers can add padding, weight or test tags. The
 * default Modifier adds nothing, so with it the spacer is exactly 4dp wide.
 */
@Composable
fun HorizontalSpacer4dp(modifier: Modifier = Modifier) {
    // The width is chained after the caller's modifier, so a width the caller already set takes
    // precedence: passing Modifier.width(2.dp) yields a 2dp gap, not 4dp. Only the width is fixed.
    // The height follows the incoming minimum constraint, which in a Row is usually zero.
    Spacer(modifier = modifier.width(4.dp))
}

@Composable
fun HorizontalSpacer8dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(8.dp))
}

@Composable
fun HorizontalSpacer12dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(12.dp))
}

@Composable
fun HorizontalSpacer16dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(16.dp))
}

@Composable
fun HorizontalSpacer20dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(20.dp))
}

@Composable
fun HorizontalSpacer24dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(24.dp))
}

@Composable
fun HorizontalSpacer32dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(32.dp))
}

@Composable
fun HorizontalSpacer48dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(48.dp))
}

@Composable
fun HorizontalSpacer64dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(64.dp))
}

@Composable
fun HorizontalSpacer80dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(80.dp))
}

@Composable
fun HorizontalSpacer88dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(88.dp))
}

@Composable
fun HorizontalSpacer96dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.width(96.dp))
}


/**
 * The vertical variants mirror the horizontal ones, fixing height instead of width, for gaps
 * between items stacked in a Column.
 */
@Composable
fun VerticalSpacer2dp(modifier: Modifier = Modifier) {
    // A height already present in the passed modifier wins over this 2dp in the same way as for
    // widths. Width is left to the parent's minimum constraint.
    Spacer(modifier = modifier.height(2.dp))
}

@Composable
fun VerticalSpacer4dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(4.dp))
}

@Composable
fun VerticalSpacer6dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(6.dp))
}

@Composable
fun VerticalSpacer8dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(8.dp))
}

@Composable
fun VerticalSpacer10dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(10.dp))
}

@Composable
fun VerticalSpacer12dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(12.dp))
}

@Composable
fun VerticalSpacer14dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(14.dp))
}

@Composable
fun VerticalSpacer16dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(16.dp))
}

@Composable
fun VerticalSpacer20dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(20.dp))
}

@Composable
fun VerticalSpacer24dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(24.dp))
}

@Composable
fun VerticalSpacer28dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(28.dp))
}

@Composable
fun VerticalSpacer32dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(32.dp))
}

@Composable
fun VerticalSpacer40dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(40.dp))
}

@Composable
fun VerticalSpacer48dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(48.dp))
}

@Composable
fun VerticalSpacer56dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(56.dp))
}

@Composable
fun VerticalSpacer64dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(64.dp))
}

@Composable
fun VerticalSpacer72dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(72.dp))
}

@Composable
fun VerticalSpacer104dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(104.dp))
}

@Composable
fun VerticalSpacer80dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(80.dp))
}

@Composable
fun VerticalSpacer96dp(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.height(96.dp))
}

@Composable
fun VerticalSpacer128dp(modifier: Modifier = Modifier) {
    // As with every spacer here, dp values scale with screen density, so 128dp spans 128 × density
    // pixels, for example 384px at density 3.0.
    Spacer(modifier = modifier.height(128.dp))
}
