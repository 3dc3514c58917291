/*
 * Shows a promotional banner on the tablet home screen, or a loading placeholder of the same 8:3
 * shape while the widget data is still null. In the loaded case, an image, a fading overlay and a
 * column of text plus a call-to-action button are stacked in one Box. The overlay darkens the left
 * side of the picture so the text on that side stays readable. A tap on the button is first
 * recorded as a Datadog action carrying the widget's id, key, template and destination, then
 * passed to the caller's callback. The preview composes both states one above the other.
 */
package com.norrivan.presentation.home.components.promotionalWidgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.ShapeDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.ratingBackground

/**
 * Callers pass null to get the skeleton and a loaded PromotionalWidget to get the real banner.
 * showBottomSpacer adds the same 16dp gap under either state, so the spacing below stays the same
 * when loading finishes. The modifier reaches only the loaded banner's outer Column.
 */
@Composable
fun TabletPromotionalWidget(
    promotionalWidget: PromotionalWidget?,
    onPromotionalWidgetClicked: (widget: PromotionalWidget) -> Unit,
    showBottomSpacer: Boolean,
    modifier: Modifier = Modifier
) {
    // Only null selects the skeleton; a widget whose texts are all empty still takes this branch.
    if (promotionalWidget != null) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Box draws its children in order, so the image is at the bottom, the gradient over it
            // and the text column on top. Every layer uses fillMaxWidth with an 8:3 aspect ratio,
            // so all three cover the same area; on a 1200dp wide screen that is 1200 by 450dp.
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // The size modifier sits on the async image itself, so its space is reserved
                // before the picture arrives and the layout does not jump when loading completes.
                // FillBounds stretches the image to 8:3 instead of cropping it, so a picture of
                // another ratio is distorted.
                SubcomposeAsyncImage(
                    model = promotionalWidget.tabletImageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(8f / 3),
                    success = {
                        Image(
                            painter = painter,
                            contentDescription = null,
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(8f / 3)
                        )
                    },
                    contentScale = ContentScale.FillBounds
                )
                // The color stops run from opaque background3 at the left edge, to 40% alpha at
                // the middle, to fully transparent at 70% of the width, and stay transparent
                // beyond that. On an 800dp wide banner, the right 240dp show the image untouched.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(8f / 3)
                        .background(
                            brush = Brush.horizontalGradient(
                                colorStops = arrayOf(
                                    0.0f to background3,
                                    0.5f to background3.copy(.4f),
                                    0.7f to background3.copy(0.0f)
                                )
                            )
                        )
                )
                // Text is centered vertically within the banner's height. It is inset by the
                // shared horizontal padding, which the skeleton column also uses, so the
                // placeholder bars line up with the real text.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(8f / 3)
                        .padding(
                            horizontal = dimensionResource(R.dimen.widget_horizontal_padding)
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label and the spacer after it appear together, so an empty promo message
                    // removes the gap as well and the header moves up.
                    if (promotionalWidget.promoMessage.isNotEmpty())  {
                        // dimensionResource yields a Dp, and taking its value as sp reuses the
                        // number. For example, a 14dp dimension becomes 14sp, so the size follows
                        // the user's font scale; the other texts here are sized the same way.
                        Text(
                            text = promotionalWidget.promoMessage,
                            modifier = Modifier
                                .background(
                                    color = ratingBackground.copy(alpha = 0.3f),
                                    shape = ShapeDefaults.ExtraSmall
                                )
                                .padding(
                                    vertical = 8.dp,
                                    horizontal = 18.dp
                                ),
                            color = accent2,
                            fontSize = dimensionResource(R.dimen.widget_promotional_label_font_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Clip,
                            maxLines = 2
                        )
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_promotional_label_to_title_space)))
                    }
                    // The header is always drawn, even when it is empty. It is capped at two lines
                    // with an ellipsis inside the widget_title_width dimension.
                    Text(
                        text = promotionalWidget.header,
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.widget_title_width)),
                        color = accent5,
                        fontSize = dimensionResource(R.dimen.widget_title_font_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = dimensionResource(R.dimen.widget_title_height).value.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // This gap is added even when there is no subtext, in which case it separates
                    // the header from the button.
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_title_to_subtext_space)))
                    if (promotionalWidget.subtext.isNotEmpty())
                    {
                        // The subtext has a fixed 600dp width and no line limit, unlike the header
                        // and label, which stop at two lines.
                        Text(
                            text = promotionalWidget.subtext,
                            modifier = Modifier
                                .width(600.dp),
                            color = accent5,
                            fontSize = dimensionResource(R.dimen.widget_subtext_font_size).value.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = dimensionResource(R.dimen.widget_subtext_height).value.sp,
                            overflow = TextOverflow.Clip,
                            maxLines = Int.MAX_VALUE
                        )
                        // This spacer belongs to the subtext and goes away with it, so without
                        // subtext the header-to-subtext gap alone sits above the button.
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_subtext_to_cta_space)))
                    }
                    // trackClick returns a new click handler that records a Datadog action named
                    // by HomeTrackAction.PROMOTIONAL_WIDGET with the nested widget attributes,
                    // then runs the trailing lambda. The analytics event and the caller's callback
                    // therefore fire from the same tap, in that order. The destination content
                    // type is sent as its string form. The button has a transparent background, a
                    // 1dp accent1b border and no elevation, so only the outline shows.
                    Button(
                        onClick = trackClick(
                            targetName = HomeTrackAction.PROMOTIONAL_WIDGET.value,
                            attributes = mapOf(
                                "widget" to mapOf(
                                    "id" to promotionalWidget.id,
                                    "key" to promotionalWidget.key,
                                    "template" to promotionalWidget.templateName,
                                    "destination" to mapOf(
                                        "content_type" to promotionalWidget.destination.contentType.toString(),
                                        "id" to promotionalWidget.destination.id
                                    )
                                )
                            )
                        ) { onPromotionalWidgetClicked(promotionalWidget) },
                        elevation = null,
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                        border = BorderStroke(1.dp, accent1b),
                        content = {
                            Text(
                                text = promotionalWidget.ctaText,
                                modifier = Modifier
                                    .padding(
                                        vertical = dimensionResource(R.dimen.widget_cta_vertical_padding),
                                        horizontal = dimensionResource(R.dimen.widget_cta_horizontal_padding)
                                    ),
                                color = accent2,
                                fontSize = dimensionResource(R.dimen.widget_cta_text_size).value.sp,
                                fontWeight = FontWeight.Normal,
                                lineHeight = dimensionResource(R.dimen.widget_cta_text_height).value.sp,
                                overflow = TextOverflow.Clip,
                                maxLines = Int.MAX_VALUE
                            )
                        }
                    )
                }
            }
            // This matches the skeleton branch's spacer, so both states leave the same gap when
            // requested.
            if (showBottomSpacer) VerticalSpacer16dp()
        }
    } else {
        // The loading skeleton does not use the caller's modifier
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Box gets its 8:3 size explicitly because the skeleton children use fillMaxSize
            // and have no content of their own to size it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(8f / 3),
                contentAlignment = Alignment.TopStart
            ) {
                // The full-area skeleton is drawn first and sits under the placeholder bars that
                // follow.
                EpixSkeleton(
                    modifier = Modifier.fillMaxSize()
                )
                // The bars are laid out like the loaded text column, centered vertically with the
                // same horizontal padding.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = dimensionResource(R.dimen.widget_horizontal_padding)
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each bar stands for one loaded element in the same order: label, header,
                    // subtext, then button. The spacer dimensions between them are the ones the
                    // loaded column uses. The label bar is 6dp taller than the label height
                    // dimension.
                    EpixSkeleton(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.widget_promotional_label_height) + 6.dp)
                            .width(100.dp)
                    )
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_promotional_label_to_title_space)))
                    // The header bar is one title line high at a fixed 400dp width, so it does not
                    // reflect a two-line header.
                    EpixSkeleton(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.widget_title_height))
                            .width(400.dp)
                    )
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_title_to_subtext_space)))
                    EpixSkeleton(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.widget_subtext_height))
                            .width(200.dp)
                    )
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_subtext_to_cta_space)))
                    // The button bar's height is the CTA vertical padding dimension plus the CTA
                    // text height. For example, 12dp padding and a 20dp text height give a 32dp
                    // bar.
                    EpixSkeleton(
                        modifier = Modifier
                            .height(
                                dimensionResource(R.dimen.widget_cta_vertical_padding) +
                                        dimensionResource(R.dimen.widget_cta_text_height)
                            )
                            .width(120.dp)
                    )
                }
            }
            // As in the loaded branch, the 16dp gap follows the whole placeholder only when
            // showBottomSpacer is true.
            if (showBottomSpacer) VerticalSpacer16dp()
        }
    }
}

/**
 * The same content is rendered on three tablet device profiles to check the 8:3 banner at
 * different screen sizes.
 */
@Preview("90 Tablet Promotional Widget", device = Devices.TABLET)
@Preview("9 Tablet Promotional Widget", device = Devices.PIXEL_C)
@Preview("8.9 Tablet Promotional Widget", device = Devices.NEXUS_9)
@Composable
private fun PreviewTabletPromotionalWidget() {
    EpixTheme {
        // Stacking both states in one Column shows how the loaded banner and the skeleton compare
        // in height.
        Column {
            // This is the loaded state, using the shared sample data and no bottom spacer.
            TabletPromotionalWidget(
                promotionalWidget = PreviewPromotionalWidgetData.promoWidget,
                onPromotionalWidgetClicked = {},
                showBottomSpacer = false
            )
            // This is the loading state, with the bottom spacer on, so the preview also shows the
            // 16dp gap below the skeleton.
            TabletPromotionalWidget(
                promotionalWidget = null,
                onPromotionalWidgetClicked = {},
                showBottomSpacer = true
            )
        }
    }
}
