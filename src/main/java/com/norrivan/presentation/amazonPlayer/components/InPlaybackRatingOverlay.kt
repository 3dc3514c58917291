/*
 * Draws a full-width overlay that shows a playback rating's display text and, when present, its
 * content descriptors as one comma-separated line, over a background that fades from opaque at the
 * top to transparent at the bottom. Both text lines are limited to one line and end in an ellipsis
 * when they are too long.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.domain.model.InPlaybackRatingV3
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * The caller's modifier comes first in the chain, so its size or position settings apply before
 * the width, gradient and padding added here.
 */
@Composable
fun InPlaybackRatingOverlay(rating: InPlaybackRatingV3, modifier: Modifier = Modifier) {
    // Background comes before padding in the chain, so the gradient fills the whole box, including
    // the padded margins. The 64 dp bottom padding extends the box below the text, so most of the
    // fade happens under it. Start and end both use the start-padding dimension, which keeps the
    // horizontal insets equal.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                // Fades from the opaque background at the top to fully transparent at the bottom
                brush = Brush.verticalGradient(
                    colorStops = arrayOf(
                        0.0f to background3,
                        0.3f to background3.copy(alpha = 0.7f),
                        0.5f to background3.copy(alpha = 0.4f),
                        0.7f to background3.copy(alpha = 0.15f),
                        0.85f to background3.copy(alpha = 0.05f),
                        1.0f to background3.copy(alpha = 0.0f),
                    ),
                ),
            )
            .padding(
                start = dimensionResource(id = R.dimen.in_playback_overlay_padding_start),
                top = dimensionResource(id = R.dimen.in_playback_overlay_padding_top),
                end = dimensionResource(id = R.dimen.in_playback_overlay_padding_start),
                bottom = 64.dp,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The rating label is cut to one line so a long value cannot push the descriptors
            // down.
            Text(
                text = rating.ratingDisplayText,
                color = accent1b,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The spacer is added even when no descriptors follow, which leaves 8 dp of empty
            // space under the label in that case.
            VerticalSpacer8dp()
            // An empty list is skipped so no blank line is drawn; for example, ["Violence",
            // "Language"] renders as "Violence, Language".
            if (rating.contentDescriptors.isNotEmpty()) {
                Text(
                    text = rating.contentDescriptors.joinToString(", "),
                    color = accent5,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
