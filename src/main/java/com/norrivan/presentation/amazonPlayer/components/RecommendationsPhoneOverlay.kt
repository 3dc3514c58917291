/*
 * Draws the phone version of the recommendation overlay: a header, the item's title as an image or
 * as text, and a row with a play button and a watch-credits button, anchored at the bottom-left of
 * the enclosing Box. It keeps no state: the countdown value and both click handlers come from the
 * caller, and each new timer value just recomposes the play label. Unlike the landscape version it
 * has no more-info action. Its title image also has no fixed-height wrapper.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2

/**
 * This row-scoped lambda can serve as a button content slot; it renders the
 * watch_credits_button_text string in accent5.
 */
internal val watchCreditsButtonPhoneContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.watch_credits_button_text),
        color = accent5,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = 24.sp
    )
}

/**
 * It must be called inside a Box, because the column aligns itself through the BoxScope receiver.
 */
@Composable
fun BoxScope.RecommendationsPhoneOverlay(
    collectionItem: CollectionItem,
    timer: Int?,
    onPlayClicked: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The insets are smaller than in the larger layouts: 24dp from the start edge and 64dp from
    // the bottom.
    Column(
        modifier = modifier
            .align(Alignment.BottomStart)
            .padding(start = 24.dp, bottom = 64.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(id = R.string.recommendation_layer_header),
            fontSize = 12.sp,
            lineHeight = 16.sp,
            fontWeight = FontWeight.Medium,
            color = accent5,
            fontFamily = clanOt
        )

        // Both title branches share this 16dp gap under the header, so neither branch adds a
        // spacer of its own.
        VerticalSpacer16dp()

        // Without a title treatment image, fall back to the plain title text
        if (collectionItem.images.titleTreatment.image16By6.medium.isEmpty()) {
            // The fallback title is capped at 415dp wide and two lines, with an ellipsis past
            // that.
            Text(
                text = collectionItem.title,
                fontSize = 24.sp,
                lineHeight = 34.sp,
                letterSpacing = 0.5.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = accent5,
                modifier = Modifier
                    .width(415.dp)
            )
        } else {
            // With no fixed-height parent, the space this takes depends on the image's measured
            // size, at most 120dp tall and 400dp wide, and so does the position of the button row
            // below.
            SubcomposeAsyncImage(
                modifier = Modifier
                    .heightIn(max = 120.dp)
                    .widthIn(max = 400.dp),
                alignment = Alignment.BottomStart,
                model = collectionItem.images.titleTreatment.image16By6.medium,
                contentDescription = null,
            )
        }

        VerticalSpacer16dp()

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            ThrottledClickButton(
                modifier = Modifier
                    .height(48.dp),
                onClick = onPlayClicked,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = accent1b),
                contentPadding = PaddingValues(start = 20.dp, top = 12.dp, bottom = 12.dp, end = 24.dp),
            ) {
                Icon(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_play),
                    contentDescription = null,
                    tint = background2
                )

                // Only a 4dp gap separates the icon from the countdown here, against 8dp in the
                // other layouts.
                HorizontalSpacer4dp()

                // Returning early from the button's content lambda leaves only the icon when there
                // is no countdown.
                if (timer == null) {
                    return@ThrottledClickButton
                }

                // Values are padded to two digits only below 10: 5 shows Play Starts In 05 and 15
                // shows Play Starts In 15. In the else branch the Int itself is interpolated.
                Text(
                    text = "Play Starts In ${if (timer < 10) "0$timer" else timer}",
                    fontSize = 18.sp,
                    lineHeight = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    color = background2
                )
            }
            HorizontalSpacer24dp()
            ThrottledClickButton(
                modifier = Modifier
                    .height(48.dp),
                onClick = onWatchCreditsClicked,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = background1),
                contentPadding = PaddingValues(start = 24.dp, end = 24.dp, top = 12.dp, bottom = 12.dp),
            ) {
                // The label is a literal string styled with the theme's titleLarge typography
                // rather than the explicit font settings used in the other texts.
                Text(text = "Watch Credits", style = MaterialTheme.typography.titleLarge,)
            }
        }
    }
}
