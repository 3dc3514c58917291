/*
 * Draws a collection heading as top-start aligned text, inset from the start edge by a dimension
 * resource and coloured accent3. A preview shows it inside EpixTheme.
 */
package com.norrivan.presentation.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent3

/**
 * The caller's modifier sizes and places only the outer Box. The text's own start padding stays
 * fixed.
 */
@Composable
fun CollectionTitle(
    value: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Copying body1 keeps the theme's font size and family and overrides only the weight to
        // Medium.
        Text(
            text = value,
            modifier = Modifier.padding(
                start = dimensionResource(
                    id = R.dimen.home_collection_start_padding
                )
            ),
            color = accent3,
            style = MaterialTheme.typography.body1.copy(
                fontWeight = FontWeight.Medium,
            )
        )
    }
}

@Preview
@Composable
private fun CollectionTitlePreview() {
    // EpixTheme wraps the preview so that MaterialTheme.typography resolves to the app's theme.
    EpixTheme {
        CollectionTitle(value = "Most recent")
    }
}
