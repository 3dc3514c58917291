/*
 * Shows a chat error reply: a response bubble with a localized error description, a 16dp gap, then
 * an outlined full-width "Close Chat" button that calls onClick when tapped. The shouldBlur lambda
 * is read inside the outer column's graphics layer, so a true result fades the whole block to half
 * opacity. The caller's modifier reaches only the message bubble.
 */
package com.norrivan.presentation.ai.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun PopcornErrorMessage(
    onClick: () -> Unit,
    shouldBlur: () -> Boolean,
    modifier: Modifier = Modifier,
) {
    // Alpha is 0.5 when shouldBlur returns true and 1 otherwise; this is a fade, not a real blur.
    Column(
        modifier = Modifier.graphicsLayer { alpha = if (shouldBlur()) 0.5F else 1F },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The passed modifier is applied here rather than to the outer Column, so it never affects
        // the button.
        PopcornResponseMessage(
            aiMessageText = stringResource(R.string.popcorn_error_button_description),
            modifier = modifier,
        )

        VerticalSpacer16dp()

        // Modifier order matters here: the border is drawn after the 34dp start indent with 4dp
        // corners, while the later clip rounds the click ripple to 16dp.
        Column(
            modifier =
                Modifier
                    .padding(start = 34.dp)
                    .border(
                        width = 1.dp,
                        color = accent1b,
                        shape = RoundedCornerShape(4.dp),
                    ).clip(RoundedCornerShape(16.dp))
                    .clickable {
                        onClick()
                    }.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The label fills the width and is centered. At default font scale, 12.5dp of padding
            // on top and bottom plus a 24sp line gives a button about 49dp tall.
            Text(
                text = "Close Chat",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 24.dp,
                            vertical = 12.5.dp,
                        ),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun PopcornErrorMessagePreview() {
    // The preview passes a no-op click and shouldBlur false, so it shows the fully opaque state.
    EpixTheme {
        PopcornErrorMessage(
            onClick = {},
            shouldBlur = { false },
        )
    }
}
