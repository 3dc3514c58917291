/*
 * Draws the registration subtitle as centered text in the theme's subtitle2 style and onBackground
 * color, with its width capped by the input_max_width dimension, plus a themed preview.
 */
package com.norrivan.presentation.register.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun RegisterSubtitle(modifier: Modifier = Modifier) {
    // The modifier order sets the width. widthIn caps the maximum, fillMaxWidth then fills up to
    // that cap, so the width is the smaller of the parent and input_max_width. wrapContentWidth
    // then lets shorter text measure narrower and centers it within that space.
    Text(
        modifier = modifier
            .widthIn(0.dp, dimensionResource(id = R.dimen.input_max_width))
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.subtitle2,
        color = MaterialTheme.colors.onBackground,
        text = stringResource(id = R.string.register_subtitle)
    )
}

/**
 * The preview is wrapped in EpixTheme because RegisterSubtitle reads its typography and colors
 * from MaterialTheme.
 */
@Preview
@Composable
private fun RegisterSubtitlePreview() {
    EpixTheme {
        RegisterSubtitle()
    }
}
