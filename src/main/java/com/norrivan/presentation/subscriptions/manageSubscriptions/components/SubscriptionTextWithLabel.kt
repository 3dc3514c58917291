/*
 * Renders a full-width, start-aligned column of up to three text lines in the onPrimary color. The
 * headline-styled label always appears, and it is followed by up to two small body lines that show
 * only when their strings are non-empty.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun SubscriptionTextWithLabel(
    labelText: String,
    text: String,
    modifier: Modifier = Modifier,
    secondText: String = "",
) {
    // Spacing from spacedBy is placed only between children that are actually emitted, so a
    // skipped line leaves no empty gap.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.manage_subscription_dynamic_item_margin_bottom)),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = labelText,
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.headlineLarge,
        )
        // An empty text skips this line, so with text "" and secondText "x" the column shows the
        // label and then "x".
        if (text.isNotEmpty()) {
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Because secondText defaults to "", callers that pass only two strings get at most two
        // lines.
        if (secondText.isNotEmpty()) {
            Text(
                text = secondText,
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Preview
@Composable
private fun SubscriptionTextWithLabelPreview() {
    EpixTheme {
        // Leaving out secondText here means the preview shows only the label and one body line.
        SubscriptionTextWithLabel(
            labelText = "Monthly subscription",
            text = "90 days access",
        )
    }
}
