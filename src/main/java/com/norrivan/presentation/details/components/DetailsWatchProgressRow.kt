/*
 * Draws a horizontal watch-progress bar with a one-line label after it. The row fills the full
 * width on phones and is a fixed 300 dp otherwise. A light/dark preview renders it at 35 percent.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.progressBarColor

@Composable
fun DetailsWatchProgressRow(progress: Float, text: String, isPhone: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.then(
            if (isPhone) {
                Modifier.fillMaxWidth()
            } else {
                // On non-phone layouts the row is capped at 300 dp, and the bar gets whatever part
                // of that the label leaves.
                Modifier.width(300.dp)
            }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the bar take the space left after the label is measured. With zero gap
        // and an empty stop indicator, the bar and track draw as one continuous strip.
        LinearProgressIndicator(
            progress = { progress }, modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(8.dp)),
            strokeCap = StrokeCap.Butt,
            gapSize = 0.dp,
            drawStopIndicator = {},
            trackColor = progressBarColor,
            color = accent1b
        )
        // With maxLines = 1 a long label is cut off rather than wrapped onto a second line.
        Text(
            text = text, modifier = Modifier.padding(start = 8.dp),
            color = accent3, maxLines = 1, style = MaterialTheme.typography.labelLarge
        )
    }
}

@PreviewLightDark
@Composable
private fun PreviewDetailsWatchProgressRow() {
    EpixTheme {
        DetailsWatchProgressRow(progress = 0.35f, text = "10:00 min", isPhone = false)
    }
}
