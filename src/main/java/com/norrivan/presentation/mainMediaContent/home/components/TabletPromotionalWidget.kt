/*
 * Renders a tablet home-screen promotional banner. With a widget, it draws a full-width 8:3 image,
 * a fading scrim over it, and a column of label, title, subtext and an outlined call-to-action
 * button. With null, it draws skeleton blocks laid out like that content inside the same 8:3 area.
 * The button's tap goes through Datadog's trackClick, which records it as a tracked action with
 * the widget's identifiers and then calls the caller's handler. Both branches can add a 16dp gap
 * at the bottom, and the preview shows the null branch.
 */
package com.norrivan.presentation.mainMediaContent.home.components

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.ratingBackground

/**
 * Passing null for promotionalWidget draws the skeleton instead of content. shouldAddPadding only
 * decides whether a 16dp spacer follows the banner.
 */
@Composable
fun TabletPromotionalWidget(
    promotionalWidget: PromotionalWidget?,
    onPromotionalWidgetClicked: (PromotionalWidget) -> Unit,
    shouldAddPadding: Boolean,
    modifier: Modifier = Modifier,
) {
    // The non-null check also lets the compiler smart-cast promotionalWidget inside this branch,
    // so its fields are read without null handling.
    if (promotionalWidget != null) {
        Column(modifier = modifier) {
            // Box draws its children in order, so the image is at the bottom, the gradient is over
            // it and the text column is on top.
            Box(contentAlignment = Alignment.TopStart) {
                // The size comes from fillMaxWidth plus aspectRatio(8/3), so a 1200dp-wide slot
                // gives a 450dp-tall image. FillBounds stretches the picture to exactly that box,
                // ignoring its own proportions. While the image loads, a skeleton fills the same
                // area.
                SubcomposeAsyncImage(
                    model = promotionalWidget.tabletImageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(8f / 3f),
                    loading = { EpixSkeleton(Modifier.fillMaxSize()) },
                    contentScale = ContentScale.FillBounds,
                )
                // The scrim uses the same width and 8:3 ratio, so it covers the image exactly. It
                // is solid background3 at the left edge, 40% alpha at the midpoint and fully
                // transparent from 70% across. The left side behind the text is darkened and the
                // right 30% of the image shows unchanged.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(8f / 3f)
                        .background(
                            brush = Brush.horizontalGradient(
                                colorStops = arrayOf(
                                    0f to background3,
                                    0.5f to background3.copy(0.4f),
                                    0.7f to background3.copy(0f)
                                )
                            )
                        )
                )
                // The column also takes the 8:3 size, so Arrangement.Center centres the text block
                // vertically within the banner height rather than within its own content.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(8f / 3f)
                        .padding(horizontal = dimensionResource(R.dimen.widget_horizontal_padding)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val promoMessage = promotionalWidget.promoMessage
                    // The label and the spacer after it are both skipped when the message is
                    // empty, so the title moves up without a leftover gap.
                    if (promoMessage.isNotEmpty()) {
                        // The background is applied before the padding, so the 18dp by 8dp padding
                        // falls inside the 30% alpha tinted pill. The font size takes the
                        // dimension's numeric value as sp, so a 14dp resource becomes 14.sp.
                        Text(
                            text = promoMessage,
                            modifier = Modifier
                                .background(
                                    color = ratingBackground.copy(alpha = 0.3f),
                                    shape = ShapeDefaults.ExtraSmall
                                )
                                .padding(horizontal = 18.dp, vertical = 8.dp),
                            color = accent2,
                            fontSize = dimensionResource(R.dimen.widget_promotional_label_font_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            maxLines = 2
                        )
                        Spacer(
                            modifier = Modifier.height(
                                dimensionResource(R.dimen.widget_promotional_label_to_title_space)
                            )
                        )
                    }
                    // The title is always drawn. Its width is fixed by a dimension resource, and
                    // text beyond two lines is cut off with an ellipsis.
                    Text(
                        text = promotionalWidget.header,
                        modifier = Modifier.width(dimensionResource(R.dimen.widget_title_width)),
                        color = accent5,
                        fontSize = dimensionResource(R.dimen.widget_title_font_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        lineHeight = dimensionResource(R.dimen.widget_title_height).value.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // This spacer is drawn even when there is no subtext. In that case, the gap
                    // between title and button is just the title-to-subtext space.
                    Spacer(
                        modifier = Modifier.height(
                            dimensionResource(R.dimen.widget_title_to_subtext_space)
                        )
                    )
                    val subtext = promotionalWidget.subtext
                    // The subtext has a fixed 600dp width and no maxLines, so long text keeps
                    // wrapping onto more lines. Its trailing spacer appears only with it.
                    if (subtext.isNotEmpty()) {
                        Text(
                            text = subtext,
                            modifier = Modifier.width(600.dp),
                            color = accent5,
                            fontSize = dimensionResource(R.dimen.widget_subtext_font_size).value.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            lineHeight = dimensionResource(R.dimen.widget_subtext_height).value.sp
                        )
                        Spacer(
                            modifier = Modifier.height(
                                dimensionResource(R.dimen.widget_subtext_to_cta_space)
                            )
                        )
                    }
                    // trackClick wraps the lambda into the onClick handler, sending the
                    // PROMOTIONAL_WIDGET action with a nested map of the widget's id, key and
                    // template plus the destination's id. The destination content type is sent as
                    // its toString text. A transparent container with a 1dp accent1b border gives
                    // the outlined look.
                    Button(
                        onClick = trackClick(
                            HomeTrackAction.PROMOTIONAL_WIDGET.value,
                            mapOf(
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
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        border = BorderStroke(1.dp, accent1b)
                    ) {
                        // The CTA padding comes from dimension resources and sits inside the
                        // button's own content area.
                        Text(
                            text = promotionalWidget.ctaText,
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.widget_cta_horizontal_padding),
                                vertical = dimensionResource(R.dimen.widget_cta_vertical_padding)
                            ),
                            color = accent2,
                            fontSize = dimensionResource(R.dimen.widget_cta_text_size).value.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            lineHeight = dimensionResource(R.dimen.widget_cta_text_height).value.sp
                        )
                    }
                }
            }
            // The optional 16dp spacer lies outside the 8:3 area, so it adds height below the
            // banner without changing the image size.
            if (shouldAddPadding) VerticalSpacer16dp()
        }
    } else {
        // The outer Column here takes no modifier. The Box gets the same fillMaxWidth plus 8:3
        // size as the loaded banner, so both states have the same height.
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(8f / 3f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The full-size skeleton stands in for the image and scrim together. The
                // placeholder column is drawn over it.
                EpixSkeleton(Modifier.fillMaxSize())
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = dimensionResource(R.dimen.widget_horizontal_padding)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The label block's height is the label-height dimension plus 6dp, so a 24dp
                    // resource gives 30dp. Its width is fixed at 100dp.
                    EpixSkeleton(
                        modifier = Modifier
                            .height(
                                dimensionResource(R.dimen.widget_promotional_label_height) + 6.dp
                            )
                            .width(100.dp)
                    )
                    Spacer(
                        modifier = Modifier.height(
                            dimensionResource(R.dimen.widget_promotional_label_to_title_space)
                        )
                    )
                    // The title block is one title line high and 400dp wide, even though the real
                    // title can run to two lines.
                    EpixSkeleton(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.widget_title_height))
                            .width(400.dp)
                    )
                    Spacer(
                        modifier = Modifier.height(
                            dimensionResource(R.dimen.widget_title_to_subtext_space)
                        )
                    )
                    // The subtext block is one subtext line high at 200dp. It is always drawn,
                    // although real subtext may be absent.
                    EpixSkeleton(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.widget_subtext_height))
                            .width(200.dp)
                    )
                    Spacer(
                        modifier = Modifier.height(
                            dimensionResource(R.dimen.widget_subtext_to_cta_space)
                        )
                    )
                    // The button block's height is the CTA vertical padding plus the CTA line
                    // height, so 8dp and 20dp give 28dp. Its width is 120dp.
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
            // This spacer uses the same flag as the loaded branch, so switching from placeholder
            // to content keeps the gap below unchanged.
            if (shouldAddPadding) VerticalSpacer16dp()
        }
    }
}

/**
 * The preview passes null, so it shows only the skeleton layout inside EpixTheme. A no-op click
 * handler is enough because no button is drawn.
 */
@Preview
@Composable
private fun TabletPromotionalWidgetPreview() {
    EpixTheme {
        TabletPromotionalWidget(
            promotionalWidget = null,
            onPromotionalWidgetClicked = {},
            shouldAddPadding = false
        )
    }
}
