/*
 * Renders a banner widget as a centered vertical stack with three parts: a full-width image loaded
 * asynchronously, the widget title, and an outlined call-to-action button that calls the caller's
 * onWidgetClicked. From top to bottom, spacers of 28, 28, 24 and 40 dp separate these parts. The
 * title uses fixed sizes, while the button's text size, line height and padding come from
 * dimension resources.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.BannerWidget
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.VerticalSpacer28dp
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun MobileBannerWidget(
    widget: BannerWidget,
    onWidgetClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        VerticalSpacer28dp()
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The image keeps a 16:6 ratio across the full width, so at 360 dp wide it is 135 dp
            // tall. A skeleton shows while the image loads, and the null contentDescription makes
            // accessibility services skip it.
            SubcomposeAsyncImage(
                model = widget.mobileImageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 6f),
                loading = { EpixSkeleton() }
            )
            VerticalSpacer28dp()
            // The title is capped at 300 dp wide, and 16 dp on each side goes to padding. That
            // leaves 268 dp for centered text, which wraps onto 28 sp lines.
            Text(
                widget.title,
                fontFamily = clanOt,
                fontSize = 20.sp,
                color = accent5,
                fontWeight = FontWeight.Medium,
                lineHeight = 28.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .width(300.dp)
                    .padding(horizontal = 16.dp)
            )
            VerticalSpacer24dp()
            // A transparent background, no elevation and a 1 dp accent1b border make the button
            // appear outlined.
            Button(
                onClick = onWidgetClicked,
                elevation = null,
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                border = BorderStroke(1.dp, accent1b)
            ) {
                // Each dimension resource is turned into sp through its raw numeric value, so a 14
                // dp resource becomes 14 sp. The vertical padding is that resource minus 4 dp, so
                // the resource must be at least 4 dp, because Modifier.padding rejects negative
                // values.
                Text(
                    text = widget.ctaText,
                    color = accent2,
                    fontSize = dimensionResource(id = R.dimen.widget_cta_text_size).value.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = dimensionResource(id = R.dimen.widget_cta_text_height).value.sp,
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(id = R.dimen.widget_cta_horizontal_padding),
                        vertical = (dimensionResource(id = R.dimen.widget_cta_vertical_padding).value.dp - 4.dp)
                    )
                )
            }
            VerticalSpacer40dp()
        }
    }
}
