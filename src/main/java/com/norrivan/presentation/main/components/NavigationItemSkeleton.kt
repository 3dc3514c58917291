/*
 * Draws a loading placeholder for a navigation item: a 32dp square skeleton above a 48x16dp bar,
 * centered horizontally with an 8dp gap between them.
 */
package com.norrivan.presentation.main.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Composable
fun NavigationItemSkeleton(modifier: Modifier = Modifier) {
    // The caller's modifier applies only to this Column; the inner skeleton sizes are fixed and do
    // not follow it.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        EpixSkeleton(Modifier.size(32.dp))
        VerticalSpacer8dp()
        EpixSkeleton(Modifier.size(width = 48.dp, height = 16.dp))
    }
}
