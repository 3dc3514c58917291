/*
 * Shows the registration screen's subtitle as centered text, with a preview that draws it inside
 * the app theme.
 */
package com.norrivan.presentation.register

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
    // The caller's modifier comes first. The width is then capped at the input max width and
    // filled up to that cap, and the text's own width is centered inside it. Short text sits in
    // the middle, and long text wraps within the cap.
    Text(
        text = stringResource(id = R.string.register_subtitle),
        modifier = modifier
            .widthIn(min = 0.dp, max = dimensionResource(R.dimen.input_max_width))
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = MaterialTheme.colors.onBackground,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.subtitle2,
    )
}

@Preview(showBackground = true)
@Composable
fun RegisterSubtitlePreview() {
    // The theme wrapper is needed because the text takes its colors and typography from
    // MaterialTheme.
    EpixTheme {
        RegisterSubtitle()
    }
}
