/*
 * Builds a full-screen landscape overlay that recommends a collection item: a hero image dimmed by
 * two gradients, a header label, the item's logo or text title, a row of action buttons and a
 * close icon. The composable holds no state of its own. Every action goes to a callback from the
 * caller, and the only changing input is the countdown value in timer. Children of the root Box
 * are drawn in declaration order, so the image lies beneath both gradients, and the text column
 * and close icon are drawn on top. The hero image and the round learn-more icon both call
 * onHeroImageClicked, so either one opens the same destination.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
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
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Renders one recommendation. When timer is null the play button shows only its icon. Otherwise a
 * countdown label is added, padded to two digits for values below ten.
 */
@Composable
fun RecommendationLandscapeLayerContent(
    collectionItem: CollectionItem,
    timer: Int?,
    onPlayClicked: () -> Unit,
    onClose: () -> Unit,
    onWatchCreditsClicked: () -> Unit,
    onHeroImageClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the large 16:9 hero variant is used, and it goes straight to Coil as the image model.
    val heroImage = collectionItem.images.hero.image16By9.large
    // The caller's modifier is applied here and then stretched to fill the whole screen. The
    // children after it stack on top in the order written.
    Box(modifier = modifier.fillMaxSize()) {
        // Hero image
        AsyncImage(
            model = heroImage,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = onHeroImageClicked
                )
        )
        // Gradient 1
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        colorStops = *arrayOf(
                            0.01f to background3,
                            0.4f to background3.copy(alpha = 0.6f),
                            0.8f to background3.copy(alpha = 0.4f),
                            1.0f to background3.copy(alpha = 0.0f)
                        )
                    )
                )
        )
        // Gradient 2
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colorStops = *arrayOf(
                            0.45f to background3.copy(alpha = 0.01f),
                            0.83f to background3.copy(alpha = 0.7f),
                            0.9f to background3.copy(alpha = 0.9f),
                            1.0f to background3
                        )
                    )
                )
        )
        // Text content
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 48.dp, end = 0.dp, top = 0.dp, bottom = 88.dp)
        ) {
            // Info label
            Text(
                text = stringResource(R.string.recommendation_layer_header),
                color = accent5,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                lineHeight = 16.sp,
            )
            // Movie title, logo
            if (collectionItem.images.titleTreatment.image16By6.medium.isNotEmpty()) {
                // The logo branch is chosen only when the medium 16:6 title-treatment string is
                // non-empty, and it gets 8dp of space above it. Otherwise the plain title is shown
                // below a 16dp gap.
                VerticalSpacer8dp()
                // A fixed 120dp-tall box keeps the same height reserved whether the logo is
                // loading, missing or loaded. Because of this, the button row below it never
                // shifts.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The logo is capped at 400dp wide by 120dp high and centred vertically in the
                    // box. Within its own bounds, the painted image is pinned to the bottom-left
                    // corner.
                    SubcomposeAsyncImage(
                        model = collectionItem.images.titleTreatment.image16By6.medium,
                        contentDescription = null,
                        modifier = Modifier
                            .widthIn(max = 400.dp)
                            .heightIn(max = 120.dp)
                            .align(
                                alignment = Alignment.CenterStart,
                            ),
                        alignment = Alignment.BottomStart,
                    )
                }
            } else {
                // This fallback is used when no logo image is available. The title is limited to
                // 480dp wide and two lines, so a long title ends with an ellipsis.
                VerticalSpacer16dp()
                Text(
                    text = collectionItem.title,
                    modifier = Modifier.width(480.dp),
                    color = accent5,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    letterSpacing = 0.5.sp,
                    lineHeight = 32.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // Action buttons
            VerticalSpacer16dp()
            // The row holds, in order, the play button, the watch-credits button and the round
            // learn-more icon, with 24dp between each. All three are centred vertically against
            // the 48dp button height.
            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Play button
                ThrottledClickButton(
                    onClick = onPlayClicked,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent1b),
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        top = 12.dp,
                        end = 24.dp,
                        bottom = 12.dp
                    )
                ) {
                    // The play glyph is tinted with background2 so it contrasts with the accent1b
                    // fill, matching the countdown text colour.
                    Icon(
                        modifier = Modifier.size(24.dp),
                        painter = painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_play),
                        tint = background2,
                        contentDescription = null
                    )
                    // This 8dp spacer is emitted even when timer is null, so the button without a
                    // label still ends with extra space after the icon.
                    HorizontalSpacer8dp()
                    // The timer text exists only while the caller provides a value. Passing null
                    // removes the label, and the button shrinks to fit.
                    if (timer != null) {
                        // Single-digit values are zero-padded so the label keeps a steady
                        // two-digit look. For example, 7 becomes "07" and 12 stays "12".
                        val formattedNumber = if (timer < 10) "0$timer" else timer.toString()
                        // The label is rebuilt on each recomposition, so it only updates when the
                        // caller passes a new timer value.
                        Text(
                            text = "Play Starts In $formattedNumber",
                            color = background2,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            lineHeight = 24.sp,
                        )
                    }
                }
                // Keeps a fixed 24dp gap between the play and watch-credits buttons.
                HorizontalSpacer24dp()
                // Watch credits button
                ThrottledClickButton(
                    onClick = onWatchCreditsClicked,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = background1),
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp)
                ) {
                    // No colour or font is set here, so the label takes the default styling that
                    // the button supplies for its content.
                    Text(
                        text = "Watch Credits"
                    )
                }
                // The modifier order sets the size of the learn-more target. A 28dp icon plus 10dp
                // of padding on each side gives 48dp, the same height as the buttons. Because
                // throttledClickable and the circular background come before the padding, the
                // whole 48dp circle is both visible and clickable.
                HorizontalSpacer24dp()
                // Learn more button
                Icon(
                    painter = painterResource(id = R.drawable.ic_learn_more),
                    contentDescription = null,
                    modifier = Modifier
                        .throttledClickable(onClick = onHeroImageClicked)
                        .background(background1, CircleShape)
                        .padding(10.dp)
                        .size(28.dp),
                    tint = accent2
                )
            }
        }
        // Close button
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier
                .noRippleEffectClickable(onClick = onClose)
                .align(Alignment.TopEnd)
                .padding(24.dp),
            tint = accent2
        )
    }
}
