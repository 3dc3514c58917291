package com.norrivan.presentation.home.components.promotionalWidgets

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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.ratingBackground

/**
 * A null promotionalWidget selects the skeleton branch. The caller's modifier reaches only the
 * loaded branch's outer Column. showBottomSpacer adds 8dp in either branch.
 */
@Composable
fun MobilePromotionalWidget(
    promotionalWidget: PromotionalWidget?,
    onPromotionalWidgetClicked: (PromotionalWidget) -> Unit,
    showBottomSpacer: Boolean,
    modifier: Modifier = Modifier,
) {
    if (promotionalWidget != null) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // aspectRatio(0.75f) makes height equal width divided by 0.75, so a 360dp-wide card is
            // 480dp tall. Children draw in order, so the scrim covers the image and the text
            // column covers both.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .aspectRatio(0.75f),
                contentAlignment = Alignment.TopStart,
            ) {
                // FillBounds stretches the image to the box without cropping, so an image that is
                // not 3:4 is distorted. The skeleton fills the slot while the image loads. A null
                // contentDescription leaves the image out of accessibility text.
                SubcomposeAsyncImage(
                    model = promotionalWidget.mobileImageUrl,
                    modifier = Modifier.fillMaxWidth()
                        .aspectRatio(0.75f),
                    loading = {
                        EpixSkeleton(modifier = Modifier.fillMaxSize())
                    },
                    contentScale = ContentScale.FillBounds,
                    contentDescription = null,
                )
                // The gradient is fully transparent down to 30% of the height, 60% opaque at half
                // and solid at the bottom. On a 480dp card the fade starts at 144dp and is solid
                // by 480dp, so the overlaid text sits on a darkened area.
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.3f to background3.copy(alpha = 0f),
                                0.5f to background3.copy(alpha = 0.6f),
                                1f to background3,
                            )
                        )
                )
                // BottomCenter alignment pins this column to the bottom of the image, so extra
                // text grows it upward over the picture.
                Column(
                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.widget_horizontal_padding))
                        .align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // An empty promoMessage drops both the label and its spacer, which moves the
                    // header up. Font sizes below take a dimension's number and reuse it as sp, so
                    // a 14dp resource becomes 14sp.
                    if (promotionalWidget.promoMessage.isNotEmpty()) {
                        Text(
                            modifier = Modifier
                                .background(
                                    color = ratingBackground.copy(alpha = 0.3f),
                                    shape = ShapeDefaults.ExtraSmall,
                                )
                                .padding(horizontal = 6.dp, vertical = 6.dp),
                            text = promotionalWidget.promoMessage,
                            fontSize = dimensionResource(R.dimen.widget_promotional_label_font_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            color = accent2
                        )
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_promotional_label_to_title_space)))
                    }
                    // The header is always drawn, even when it is empty.
                    Text(
                        text = promotionalWidget.header,
                        color = accent2,
                        fontSize = dimensionResource(R.dimen.widget_title_font_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = dimensionResource(R.dimen.widget_title_height).value.sp,
                    )
                    // This spacer is outside the subtext check, so it stays even when there is no
                    // subtext.
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_title_to_subtext_space)))
                    if (promotionalWidget.subtext.isNotEmpty()) {
                        Text(
                            text = promotionalWidget.subtext,
                            color = accent5,
                            fontSize = dimensionResource(R.dimen.widget_subtext_font_size).value.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Start,
                            lineHeight = dimensionResource(R.dimen.widget_subtext_height).value.sp,
                        )
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_subtext_to_cta_space)))
                    }
                    // trackClick returns a click handler that logs the PROMOTIONAL_WIDGET action
                    // with the nested attribute map and then runs the trailing block. contentType
                    // is sent as its toString() text. A transparent background, a 1dp accent1b
                    // border and no elevation give the button an outlined look.
                    Button(
                        onClick = trackClick(
                            HomeTrackAction.PROMOTIONAL_WIDGET.value,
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
                        ) {
                            // The callback gets the same widget object the card was drawn from.
                            onPromotionalWidgetClicked(promotionalWidget)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        elevation = null,
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
                        border = BorderStroke(1.dp, accent1b),
                    ) {
                        Text(
                            text = promotionalWidget.ctaText,
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.widget_cta_horizontal_padding),
                                vertical = dimensionResource(R.dimen.widget_cta_vertical_padding)
                            ),
                            fontSize = dimensionResource(R.dimen.widget_cta_text_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = dimensionResource(R.dimen.widget_cta_text_height).value.sp,
                            color = accent2,
                        )
                    }
                    // The 40dp gap keeps the button off the bottom edge of the image.
                    VerticalSpacer40dp()
                }
            }
            // In the loaded branch the 8dp spacer sits below the 3:4 box and adds to the card's
            // height.
            if (showBottomSpacer) {
                VerticalSpacer8dp()
            }
        }
    } else {
        // The skeleton uses fixed placeholder sizes for the label, title, subtext and button.
        // Unlike the loaded branch, it always shows all four, as if every text were present.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(0.75f),
            contentAlignment = Alignment.TopStart
        ) {
            // A full-size skeleton fills the 3:4 area behind the placeholder column.
            EpixSkeleton(modifier = Modifier.fillMaxSize())

            Column(
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.widget_horizontal_padding))
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Promo label skeleton
                EpixSkeleton(modifier = Modifier.height(18.dp).width(80.dp))
                // The same dimension resources as the loaded branch keep the vertical rhythm
                // matched.
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_promotional_label_to_title_space)))

                // Title skeleton
                EpixSkeleton(modifier = Modifier.height(28.dp).width(280.dp))
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_title_to_subtext_space)))

                // Subtext skeleton
                EpixSkeleton(modifier = Modifier.height(20.dp).width(120.dp))
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_subtext_to_cta_space)))

                // CTA button skeleton
                EpixSkeleton(modifier = Modifier.fillMaxWidth().height(40.dp))
                VerticalSpacer40dp()

                // Here the 8dp spacer is inside the bottom-aligned column within the 3:4 box. It
                // pushes the placeholders up rather than making the card taller.
                if (showBottomSpacer) {
                    VerticalSpacer8dp()
                }
            }
        }
    }
}

/**
 * The preview passes null, so it shows only the skeleton branch inside EpixTheme.
 */
@Preview
@Composable
private fun PreviewHomePromotionalWidget() {
    EpixTheme {
        MobilePromotionalWidget(
            promotionalWidget = null,
            onPromotionalWidgetClicked = {},
            showBottomSpacer = false,
        )
    }
}
