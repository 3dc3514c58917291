/*
 * Draws a tablet banner: a full-width image at a fixed wide aspect ratio, with a left-side
 * gradient and a title plus outlined call-to-action button laid over it. The image and the text
 * column share one Box, so the text is drawn on top of the image. A 32dp spacer sits above and
 * below the banner. The button is the only clickable element and calls the caller's callback; the
 * image has no click handling.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import com.norrivan.domain.model.BannerWidget
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3

/**
 * The caller's modifier applies only to the outer Column. Every inner element starts from a fresh
 * Modifier, so caller sizing does not reach the image or the text directly.
 */
@Composable
fun TabletBannerWidget(
    widget: BannerWidget,
    onWidgetClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VerticalSpacer32dp()
        // When the incoming height is bounded, this Box takes all remaining height, and the
        // CenterStart text column is centred on that height. When the height is unbounded, the Box
        // wraps its tallest child, which is usually the image.
        Box(modifier = Modifier.fillMaxSize()) {

            // 2.6666667 is 8/3, so the height follows the width. For example, a 960dp width gives
            // a 360dp-tall banner.
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.6666667f)) {

                // Coil loads the URL asynchronously and shows the placeholder drawable while
                // loading. FillBounds stretches the result to the 8:3 box, so a source image with
                // another ratio is distorted rather than cropped.
                SubcomposeAsyncImage(
                    model = widget.tabletImageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2.6666667f),

                    loading = {
                        Image(
                            painter = painterResource(id = R.drawable.ic_img_placeholder),
                            contentDescription = null
                        )
                    },
                    contentScale = ContentScale.FillBounds,
                )
                // Fades the image out behind the title area
                Box(modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(dimensionResource(id = R.dimen.widget_title_width))
                    .fillMaxHeight()
                    .background(
                        Brush.horizontalGradient(
                            0f to background3,
                            0.5f to background3.copy(.4f),
                            0.7f to background3.copy(.0f)
                        )
                    )
                )
            }

            // This column is declared after the image Box, so it draws above both the image and
            // the gradient. The 48dp start padding keeps the text off the banner edge.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title uses the same width dimen as the gradient overlay, so it stays over
                // the faded area. Titles longer than two lines end in an ellipsis. Reading the
                // dimen's value as sp turns, for example, a 24dp dimen into 24sp, which then
                // follows the user's font scale.
                Text(
                    modifier = Modifier.width(dimensionResource(id = R.dimen.widget_title_width)),
                    text = widget.title,
                    color = accent5,
                    fontSize = dimensionResource(id = R.dimen.widget_title_font_size).value.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = dimensionResource(id = R.dimen.widget_title_height).value.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                VerticalSpacer24dp()
                // Removing the elevation and using a transparent background with a 1dp accent
                // border gives an outlined button over the image.
                Button(
                    onClick = onWidgetClicked,
                    elevation = null,
                    border = BorderStroke(1.dp, accent1b),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent
                    )
                ) {
                    // This padding is added inside the Button's own default content padding.
                    Text(
                        modifier = Modifier.padding(
                            horizontal = dimensionResource(id = R.dimen.widget_cta_horizontal_padding),
                            vertical = dimensionResource(id = R.dimen.widget_cta_vertical_padding)
                        ),
                        text = widget.ctaText,
                        color = accent2,
                        fontSize = dimensionResource(id = R.dimen.widget_cta_text_size).value.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = dimensionResource(id = R.dimen.widget_cta_text_height).value.sp
                    )
                }
            }
        }
        // This spacer matches the top spacer, so the banner has 32dp of space on both sides.
        VerticalSpacer32dp()
    }
}
