/*
 * Draws the ic_play_circle image as a fixed 32dp square.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R

/**
 * The round play mark drawn over a media item's image; it is decoration only, so it has no content
 * description.
 */
@Composable
fun PlayIcon(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.ic_play_circle),
        contentDescription = null,
        modifier = modifier.size(32.dp)
    )
}
