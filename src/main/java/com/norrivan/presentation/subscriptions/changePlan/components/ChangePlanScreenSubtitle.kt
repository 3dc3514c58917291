/*
 * Renders a full-width subtitle line in a lighter labelMedium style, colored accent4, with a
 * preview that wraps it in EpixTheme.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent4

@Composable
fun ChangePlanScreenSubtitle(
    subtitle: String,
    modifier: Modifier = Modifier
) {
    Text(
        modifier = modifier
            .fillMaxWidth(),
        text = subtitle,
        style = MaterialTheme.typography.labelMedium
            .plus(
                TextStyle(
                    fontWeight = FontWeight.Light,
                )
            ),
        color = accent4
    )
}

@Preview
@Composable
private fun ChangePlanScreenSubtitlePreview() {
    EpixTheme {
        ChangePlanScreenSubtitle(subtitle = "Subtitle")
    }
}
