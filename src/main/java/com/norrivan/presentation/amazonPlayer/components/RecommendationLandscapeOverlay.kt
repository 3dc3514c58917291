/*
 * Draws the landscape recommendation overlay: a header label, the recommended item's title as an
 * image or as text, and a row of actions, pinned to the bottom-left of the enclosing Box. The
 * caller supplies the item, an optional countdown and three click callbacks. The overlay holds no
 * state of its own, so every new timer value simply recomposes the play button's label. The item's
 * medium 16:6 title-treatment URL decides the title branch: an empty URL gives plain text, and any
 * other value gives the loaded image. A separate row-scoped value holds a styled watch-credits
 * label that can fill a button slot.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.clanOt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.R.drawable.ic_play
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2

/**
 * Typed as a RowScope composable lambda rather than declared as a function, so it can be handed
 * straight to a row-scoped content slot; it shows the watch_credits_button_text string in accent2.
 */
internal val watchCreditsButtonLandscapeContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.watch_credits_button_text),
        color = accent2,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = 24.sp
    )
}

/**
 * This is an extension on BoxScope because the column positions itself with align, which exists
 * only inside a Box, so callers must place it inside one.
 */
@Composable
fun BoxScope.RecommendationLandscapeOverlay(
    collectionItem: CollectionItem,
    timer: Int?,
    onPlayClicked: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    onMoreInfoClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The column sits in the bottom-left corner, inset 48dp from the start edge and 88dp from the
    // bottom, and stacks header, title and actions from top to bottom.
    Column(
        modifier = modifier
            .align(alignment = Alignment.BottomStart)
            .padding(start = 48.dp, bottom = 88.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.recommendation_layer_header),
            color = accent5,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = 16.sp
        )
        // Without a title treatment image, fall back to the plain title text
        if (collectionItem.images.titleTreatment.image16By6.medium.isEmpty()) {
            // The text title gets a 16dp gap under the header, twice the 8dp used before the
            // image, and stops at two lines within 480dp, ending in an ellipsis when longer.
            VerticalSpacer16dp()
            Text(
                modifier = Modifier.width(480.dp),
                text = collectionItem.title,
                color = accent5,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                letterSpacing = 0.5.sp,
                lineHeight = 32.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            VerticalSpacer8dp()
            // The box has a fixed 120dp height and fills the width, so the action row below keeps
            // its place while the image loads, if loading fails, and once the image is drawn at
            // any size up to 120dp.
            Box(
                modifier = Modifier
                    .height(120.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The image is loaded asynchronously from the URL and capped at 400dp by 120dp. It
                // is centred vertically at the start of the box, and the picture is aligned to the
                // bottom-left within those bounds.
                SubcomposeAsyncImage(
                    model = collectionItem.images.titleTreatment.image16By6.medium,
                    contentDescription = null,
                    modifier = Modifier
                        .widthIn(max = 400.dp)
                        .heightIn(max = 120.dp)
                        .align(Alignment.CenterStart),
                    alignment = Alignment.BottomStart
                )
            }
        }
        // Both title branches share this 16dp gap before the actions.
        VerticalSpacer16dp()
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The play button is 48dp tall and takes the default Material button colours with only
            // the container swapped to accent1b; its padding is 20dp on the icon side and 24dp on
            // the text side.
            ThrottledClickButton(
                modifier = Modifier.height(48.dp),
                onClick = onPlayClicked,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = accent1b),
                contentPadding = PaddingValues(start = 20.dp, end = 24.dp, top = 12.dp, bottom = 12.dp)
            ) {
                Icon(
                    modifier = Modifier
                        .size(24.dp),
                    painter = painterResource(id = ic_play),
                    contentDescription = null,
                    tint = background2
                )
                HorizontalSpacer8dp()
                // The countdown text appears only when timer is non-null; otherwise the button
                // shows just the icon. Values under 10 get a leading zero, so 7 becomes Play
                // Starts In 07, while 12 stays Play Starts In 12.
                timer?.let { timerText ->
                    Text(
                        text = "Play Starts In ".plus(if (timerText < 10) "0$timerText" else "$timerText"),
                        color = background2,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        lineHeight = 24.sp
                    )
                }
            }
            HorizontalSpacer24dp()
            // The secondary action sits on a background1 surface with 24dp by 12dp padding, and
            // its accent2 label colour matches the watch-credits content value above.
            ThrottledClickButton(
                modifier = Modifier.height(48.dp),
                onClick = onWatchCreditsClicked,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors().copy(containerColor = background1),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.watch_identify_scenes),
                    color = accent2,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 24.sp
                )
            }
            HorizontalSpacer24dp()
            // Modifier order matters here: the click and the circular background come before the
            // 10dp padding, so the 28dp icon becomes a 48dp tappable circle (28 + 10 + 10), the
            // same height as the two buttons beside it.
            Icon(
                modifier = Modifier
                    .throttledClickable(onClick = onMoreInfoClicked)
                    .background(background1, CircleShape)
                    .padding(10.dp)
                    .size(28.dp),
                painter = painterResource(id = R.drawable.ic_learn_more),
                contentDescription = null,
                tint = accent2
            )
        }
    }
}
