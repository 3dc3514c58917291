/*
 * Full-screen composable overlay that dims what lies beneath it with translucent black and shows a
 * centred title and body text from string resources. A column fills the overlay and uses two
 * unequal weighted spacers, so the text block sits above the vertical middle rather than at it.
 */
package com.norrivan.presentation.splash.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Stateless, with no callbacks, so showing or hiding it is left to the caller.
 */
@Composable
fun AgeRestrictionOverlay(
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so what it sets applies before fillMaxSize and the 0.8
    // alpha black background.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = Color.Black.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center,
    ) {
        // The side padding comes from a dimension resource, so the wrap width of both texts can
        // vary by resource configuration.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(
                        R.dimen.startup_age_restricted_overlay_horizontal_padding,
                    ),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weights split the leftover height 0.4 : 0.75 (about 35% above, 65% below). With
            // 1150 px free, 400 px go above the text and 750 px below it.
            Spacer(modifier = Modifier.weight(0.4f))

            // The title is larger (24 sp on 34 sp lines) than the body text below it.
            Text(
                text = stringResource(R.string.splash_age_restricted_overlay_title),
                style = TextStyle(
                    color = accent5,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    textAlign = TextAlign.Center,
                    lineHeight = 34.sp,
                ),
            )

            // This gap has no weight, so it stays 16 dp whatever the screen height.
            VerticalSpacer16dp()

            // The body uses 18 sp on 24 sp lines, with the title's colour, font and centring.
            Text(
                text = stringResource(R.string.splash_age_restricted_overlay_text),
                style = TextStyle(
                    color = accent5,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                ),
            )

            // The larger weight pushes the text block up. Equal weights would centre it.
            Spacer(modifier = Modifier.weight(0.75f))
        }
    }
}
