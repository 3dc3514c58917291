/*
 * Draws a collection heading in the accent color with the theme's large headline style, pinned to
 * the top-start corner of its box and indented by a dimension resource.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent3

@Composable
fun MainMediaCollectionTitle(title: String, modifier: Modifier = Modifier) {
    // The caller's modifier sizes and places only the Box. The text keeps its own padding, so
    // outside modifiers cannot replace the start indent.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Text(
            text = title,
            modifier = Modifier.padding(start = dimensionResource(R.dimen.main_media_collection_start_padding)),
            color = accent3,
            style = MaterialTheme.typography.headlineLarge
        )
    }
}

/**
 * Renders the title inside the app theme, using a string resource as sample text.
 */
@Composable
private fun MainMediaCollectionTitlePreview() {
    EpixTheme {
        MainMediaCollectionTitle(title = stringResource(R.string.text_top_films))
    }
}
