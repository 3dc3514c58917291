/*
 * Shows a screen heading as one Text that spans the full width with its content centred
 * horizontally, coloured onBackground in the theme's h5 style; the preview draws it inside
 * EpixTheme.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun ScreenTitle(
    title: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, then fillMaxWidth takes the whole row and
    // wrapContentWidth centres the text within it.
    Text(
        text = title,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = MaterialTheme.colors.onBackground,
        style = MaterialTheme.typography.h5
    )
}

@Composable
@Preview
private fun ScreenTitlePreview() {
    EpixTheme {
        ScreenTitle(title = "Downloads")
    }
}
