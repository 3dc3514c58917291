/*
 * Draws a full-screen recommendation overlay for a CollectionItem. The layers are a clickable hero
 * image, a horizontal scrim over it, a bottom-left column with a header, the title and two
 * buttons, and a close icon in the top-end corner. The composable keeps no state of its own. Every
 * interaction goes out through the callback lambdas, and the caller drives the countdown by
 * recomposing with a new timer value. Children of the outer Box are drawn in declaration order, so
 * later ones sit above earlier ones and get the first chance at touches.
 */
package com.norrivan.presentation.player.recommendations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * A timer of null hides the countdown label, so the play button shows only its icon. Any other
 * value is shown in the play button's label. The modifier applies only to the outer Box, not to
 * the inner elements.
 */
@Composable
fun RecommendationMobileLayerContent(
    collectionItem: CollectionItem,
    timer: Int?,
    onPlayClicked: () -> Unit,
    onClose: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    onHeroImageClicked: () -> Unit,
    modifier: Modifier = Modifier

) {
    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // ContentScale.FillBounds stretches the 16:6 hero image to the full box in both
        // directions, ignoring its aspect ratio. Because it fills the screen, any tap that no
        // element above it consumes ends up calling onHeroImageClicked.
        AsyncImage(
            model = collectionItem.images.hero.image16By6.large,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clickable { onHeroImageClicked() },
            contentScale = ContentScale.FillBounds
        )

        // The alpha starts opaque at 1% of the width, drops to 0.4 at 40%, rises to 0.6 at 80% and
        // is fully transparent at the right edge. This darkens the left side, where the text
        // column sits. The scrim has no click handler, so taps on it fall through to the hero
        // image below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0.01f to background3,
                            0.4f to background3.copy(alpha = 0.4f),
                            0.8f to background3.copy(alpha = 0.6f),
                            1.0f to background3.copy(alpha = 0.0f)
                        )
                    )
                )
        )
        // The column is anchored to the bottom-start corner, 24dp from the left edge and 64dp from
        // the bottom. Its content stacks downward from the header.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 24.dp, bottom = 64.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.recommendation_layer_header),
                color = accent5,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                lineHeight = 16.sp
            )
            VerticalSpacer16dp()
            // An empty title-treatment URL selects the plain-text title instead of the image. That
            // text is capped at two lines in a fixed 415dp width and ellipsized past that.
            if (collectionItem.images.titleTreatment.image16By6.medium.isEmpty()) {
                Text(
                    text = collectionItem.title,
                    color = accent5,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    letterSpacing = 0.5.sp,
                    lineHeight = 34.sp,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .width(415.dp),
                    maxLines = 2,
                )
            } else {
                // The image is limited to at most 120dp high and 400dp wide. BottomStart alignment
                // keeps a smaller image flush with the column's left edge and the spacer below it.
                SubcomposeAsyncImage(
                    model = collectionItem.images.titleTreatment.image16By6.medium,
                    contentDescription = null,
                    modifier = Modifier
                        .heightIn(max = 120.dp)
                        .widthIn(max = 400.dp),
                    alignment = Alignment.BottomStart
                )
            }
            VerticalSpacer16dp()
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The play button uses asymmetric padding, 20dp at the start and 24dp at the end.
                // Its icon and optional countdown text sit side by side inside it.
                ThrottledClickButton(
                    onClick = onPlayClicked,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        top = 12.dp,
                        end = 24.dp,
                        bottom = 12.dp
                    ),
                    colors = ButtonDefaults.buttonColors().copy(
                        containerColor = accent1b,
                    )
                ) {
                    Icon(
                        painter = painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_play),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = background2
                    )
                    HorizontalSpacer4dp()
                    // Values below 10 get a leading zero and larger values are shown as is. For
                    // example, timer 7 renders "Play Starts In 07" and timer 12 renders "Play
                    // Starts In 12".
                    if (timer != null) {
                        Text(
                            text = "Play Starts In ${if (timer < 10) "0$timer" else "$timer"}",
                            color = background2,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            lineHeight = 24.sp
                        )
                    }
                }

                HorizontalSpacer24dp()
                // The Watch Credits button matches the play button's 48dp height and 4dp corners.
                // It uses symmetric padding and the background1 container color.
                ThrottledClickButton(
                    onClick = onWatchCreditsClicked,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    contentPadding = PaddingValues(
                        horizontal = 24.dp,
                        vertical = 12.dp
                    ),
                    colors = ButtonDefaults.buttonColors().copy(
                        containerColor = background1,
                    ),
                    content = {
                        Text(
                            text = "Watch Credits",
                            color = background2,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            lineHeight = 24.sp
                        )
                    }
                )

            }
        }
        // The close icon is declared last, so it draws above the hero image and scrim and takes
        // taps before them. The padding comes before size and clickable in the modifier chain, so
        // the 24dp margin around the icon is not part of its touch area.
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier
                .padding(24.dp)
                .size(24.dp)
                .clickable { onClose() }
                .align(Alignment.TopEnd),
            tint = accent2
        )
    }
}
