/*
 * Shows one full-width heading in the onBackground color, using the theme's displayMedium style
 * with the font weight forced to Light.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun SubscriptionsTitle(
    title: String,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
) {
    // When textAlign is null, the alignment comes from the style instead of being overridden here.
    Text(
        text = title,
        modifier = modifier
            .fillMaxWidth(),
        color = MaterialTheme.colorScheme.onBackground,
        textAlign = textAlign,
        style = MaterialTheme.typography.displayMedium.copy(
            fontWeight = FontWeight.Light,
        ),
    )
}

@Preview
@Composable
private fun SubscriptionsTitlePreview() {
    EpixTheme {
        // The preview passes only a title, so it shows the default alignment.
        SubscriptionsTitle("Subscription")
    }
}
