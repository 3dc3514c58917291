/*
 * Draws a recommendation overlay that fills its space: a 16:9 hero image with two gradient scrims,
 * a header, the title (as text or a title-treatment image), a play button with an optional
 * countdown, a credits button and a close icon. The single composable keeps no state; every tap is
 * passed out through one of four callbacks, and the countdown label changes only when the caller
 * passes a new timer value. Children are drawn in declaration order, so the image is at the
 * bottom, then the scrims, then the text column and buttons, and the close icon on top.
 */
package com.norrivan.presentation.player.recommendations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Only timer varies the play button: null shows the icon alone, and any number adds a countdown
 * label. All other content comes from collectionItem, and each click goes only to its matching
 * callback.
 */
@Composable
fun RecommendationPortraitLayerContent(
    collectionItem: CollectionItem,
    timer: Int?,
    onPlayClicked: () -> Unit,
    onClose: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    onHeroImageClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the large 16:9 hero rendition is read; it is passed unchanged to Coil as the image
    // model.
    val largeHeroImageUrl = collectionItem.images.hero.image16By9.large

    // The outer box takes the whole area, while the inner box keeps a 16:9 shape centred in it.
    // Everything else is placed inside the inner box, so the text, buttons and close icon are
    // positioned against the image rather than the screen edges.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .aspectRatio(16f / 9f)
                .fillMaxWidth()
                .align(Alignment.Center)
        ) {
            // FillBounds stretches the image to the exact box size instead of cropping it, so a
            // 16:9 source fills the 16:9 box without distortion. Taps on areas not covered by the
            // column or the close icon fall through to onHeroImageClicked.
            AsyncImage(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clickable(onClick = onHeroImageClicked),
                model = largeHeroImageUrl,
                contentDescription = null,
                contentScale = ContentScale.FillBounds
            )

            // This left-to-right scrim is almost solid background3 at the left edge, 60% opaque at
            // 40% of the width, 40% at 80%, and transparent at the right. It darkens the side
            // where the bottom-left column is drawn.
            Box(
                modifier = Modifier
                    .background(
                        brush = Brush.horizontalGradient(
                            colorStops = arrayOf(
                                0.01f to background3,
                                0.4f to background3.copy(alpha = 0.6f),
                                0.8f to background3.copy(alpha = 0.4f),
                                1.0f to background3.copy(alpha = 0f)
                            ),
                        )
                    )
                    .fillMaxSize()
                    .align(Alignment.CenterStart)
            )
            // This fade is clear over the top 45% and reaches solid background3 at the bottom, so
            // the buttons sit on a dark band. Like the horizontal scrim, it only draws a
            // background, so taps still reach the hero image beneath.
            Box(
                modifier = Modifier
                    .background(
                        brush = Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.45f to background3.copy(alpha = 0.01f),
                                0.83f to background3.copy(alpha = 0.7f),
                                0.9f to background3.copy(alpha = 0.9f),
                                1.0f to background3
                            ),
                        )
                    )
                    .fillMaxSize()
                    .align(Alignment.BottomCenter)
            )

            // The column is anchored to the bottom-left corner of the image with a 48dp inset on
            // both sides. Because it is declared after the scrims, it draws over both gradients.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 48.dp, bottom = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This header line always appears, whichever title form is chosen below.
                Text(
                    text = stringResource(R.string.recommendation_layer_header),
                    color = accent5,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )


                // An empty title-treatment URL selects the plain-text fallback. For example, ""
                // gives the title as text at most two lines long with an ellipsis, and any
                // non-empty URL loads the image instead.
                if (collectionItem.images.titleTreatment.image16By6.medium.isEmpty()) {
                    // In the text path the title gets 24dp of space above it and the shared 16dp
                    // below it. In the image path it gets no space above and 32dp below.
                    VerticalSpacer24dp()
                    Text(
                        modifier = Modifier.width(415.dp),
                        text = collectionItem.title,
                        color = accent5,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        fontSize = 24.sp,
                        lineHeight = 32.sp,
                        letterSpacing = 0.5.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                } else {
                    // The fixed 120dp height reserves space before the image loads, so the buttons
                    // do not move when it arrives. The image is capped at 400x120dp, and its
                    // content is drawn from the bottom-left inside those bounds.
                    Box(modifier = Modifier.height(120.dp)) {
                        SubcomposeAsyncImage(
                            model = collectionItem.images.titleTreatment.image16By6.medium,
                            contentDescription = null,
                            modifier = Modifier
                                .heightIn(max = 120.dp)
                                .widthIn(max = 400.dp)
                                .align(Alignment.CenterStart),
                            alignment = Alignment.BottomStart
                        )
                    }
                    // Together with the spacer after this branch, this leaves a 32dp gap between
                    // the treatment image and the buttons.
                    VerticalSpacer16dp()
                }
                VerticalSpacer16dp()
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The play icon is always shown. Because the label is added only for a
                    // non-null timer, a null timer gives a button with just the icon and its
                    // padding.
                    ThrottledClickButton(
                        modifier = Modifier.height(48.dp),
                        onClick = onPlayClicked,
                        shape = RoundedCornerShape(size = 4.dp),
                        colors = ButtonDefaults.buttonColors()
                            .copy(containerColor = accent1b),
                        contentPadding = PaddingValues(
                            start = 20.dp,
                            top = 12.dp,
                            end = 24.dp,
                            bottom = 12.dp
                        ),
                        content = {
                            Icon(
                                modifier = Modifier
                                    .size(24.dp),
                                painter = painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_play),
                                contentDescription = null,
                                tint = background2
                            )
                            HorizontalSpacer8dp()
                            if (timer != null) {
                                // Single digits get a leading zero so the label keeps the same
                                // width as the count drops. For example, 5 gives "05" and 12 gives
                                // "12".
                                val timerText = if (timer < 10) "0$timer" else "$timer"
                                Text(
                                    text = "Play Starts In $timerText",
                                    color = background2,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = clanOt,
                                    fontSize = 18.sp,
                                    lineHeight = 24.sp
                                )
                            }
                        }
                    )
                    HorizontalSpacer24dp()
                    // Same height and corner radius as the play button so the two line up in the
                    // row, but with the darker background1 fill and symmetric padding.
                    ThrottledClickButton(
                        modifier = Modifier.height(48.dp),
                        onClick = onWatchCreditsClicked,
                        shape = RoundedCornerShape(size = 4.dp),
                        colors = ButtonDefaults.buttonColors().copy(containerColor = background1),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
                        content = {
                            Text(
                                text = stringResource(R.string.recommendation_layer_watch_credits),
                                color = accent5,
                                fontWeight = FontWeight.Medium,
                                fontFamily = clanOt,
                                fontSize = 18.sp,
                                lineHeight = 24.sp
                            )
                        }
                    )
                }
            }

            // Declared last, so it draws above the image, scrims and column. Because the click
            // modifier comes before padding, the tap area includes the 24dp padding on every side,
            // not only the icon.
            Icon(
                modifier = Modifier
                    .noRippleEffectClickable(onClick = onClose)
                    .align(Alignment.TopEnd)
                    .padding(24.dp),
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = null,
                tint = accent2
            )
        }
    }
}
