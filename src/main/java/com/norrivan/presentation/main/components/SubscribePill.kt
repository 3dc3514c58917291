/*
 * Draws a pill-shaped button by passing fixed padding and dimension resources to EpixButton, with
 * a preview on a dark background.
 */
package com.norrivan.presentation.main.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun SubscribePill(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The 8dp horizontal padding is added after any padding in the caller's modifier, and the
    // width cap and corner radius both come from dimension resources.
    EpixButton(text,
        modifier = modifier.padding(horizontal = 8.dp, vertical = 0.dp),
        maxWidth = dimensionResource(id = R.dimen.startup_subscribe_button_width),
        cornerRadius = dimensionResource(id = R.dimen.subscribe_button_corner_radius),
        doOnClick = onClick
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF222222)
@Composable
fun SubscribePillPreview() {
    EpixTheme {
        // The preview passes an empty click handler because it only needs to show the button.
        SubscribePill(text = "I ALREADY HAVE AN ACCOUNT") {

        }
    }
}
