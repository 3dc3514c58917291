/*
 * Renders a promotional card for the home screen. When a widget is given, it shows a 0.75
 * aspect-ratio image under a vertical gradient, with a stacked label, title, subtext and an
 * outlined call-to-action button along the bottom. When the widget is null, it shows a skeleton
 * with the same frame and roughly the same bar layout. The button's click goes through Datadog's
 * trackClick, which records an action with the widget's id, key, template and destination and
 * hands the click on to the caller's callback with the widget. A themed preview renders only the
 * null, skeleton state.
 */
package com.norrivan.presentation.mainMediaContent.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.ratingBackground

/**
 * The caller decides between the loaded and placeholder states by passing a widget or null.
 * shouldAddPadding adds a VerticalSpacer8dp in both states. Only modifier is applied to the outer
 * container; the inner children use fresh Modifiers.
 */
@Composable
fun MobilePromotionalWidget(
    widget: PromotionalWidget?,
    onPromotionalWidgetClicked: (PromotionalWidget) -> Unit,
    shouldAddPadding: Boolean,
    modifier: Modifier = Modifier
) {
    if (widget != null) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The height comes from the width at a 0.75 ratio, so a card 360dp wide is 480dp tall.
            // The image, the gradient and the text column are drawn in that order, so each later
            // child paints over the earlier ones.
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f)) {
                // FillBounds stretches the image to the box without keeping its own proportions.
                // The loading slot shows a skeleton while the image is fetched. A null
                // contentDescription marks the image as decorative.
                SubcomposeAsyncImage(
                    model = widget.mobileImageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.75f),
                    loading = {
                        EpixSkeleton(modifier = Modifier.fillMaxSize())
                    },
                    contentScale = ContentScale.FillBounds
                )

                // The overlay is fully transparent for the top 30%, reaches 60% alpha at the
                // middle and is solid background3 at the bottom, so the text has a solid backdrop.
                // On a 480dp card, the fade starts at 144dp and reaches 0.6 alpha at 240dp.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.3f to background3.copy(alpha = 0f),
                                0.5f to background3.copy(alpha = 0.6f),
                                1.0f to background3
                            )
                        )
                )

                // The column wraps its content and is pinned to the bottom of the box. It
                // therefore grows upward as the optional label and subtext appear, and the button
                // stays at the same distance from the bottom edge.
                Column(
                    modifier = Modifier
                        .padding(horizontal = dimensionResource(R.dimen.widget_horizontal_padding))
                        .align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label and its spacer are left out together when promoMessage is empty,
                    // so no stray gap sits above the title.
                    if (widget.promoMessage.isNotEmpty()) {
                        Text(
                            text = widget.promoMessage,
                            modifier = Modifier
                                .background(
                                    color = ratingBackground.copy(alpha = 0.3f),
                                    shape = ShapeDefaults.ExtraSmall
                                )
                                .padding(6.dp),
                            color = accent2,
                            fontSize = dimensionResource(R.dimen.widget_promotional_label_font_size).value.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(
                            modifier = Modifier.height(dimensionResource(R.dimen.widget_promotional_label_to_title_space))
                        )
                    }

                    // Each font size reads a dimension resource and reuses its number as sp. A
                    // 24dp resource becomes 24.sp, so the text follows the user's font scale
                    // rather than density alone.
                    Text(
                        text = widget.header,
                        color = accent2,
                        fontSize = dimensionResource(R.dimen.widget_title_font_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = dimensionResource(R.dimen.widget_title_height).value.sp
                    )

                    // This spacer is kept even when the subtext is empty. In that case the button
                    // sits one title-to-subtext gap below the title.
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_title_to_subtext_space)))

                    // The subtext and its spacer before the button are dropped together when
                    // subtext is empty.
                    if (widget.subtext.isNotEmpty()) {
                        Text(
                            text = widget.subtext,
                            color = accent5,
                            fontSize = dimensionResource(R.dimen.widget_subtext_font_size).value.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            textAlign = TextAlign.Start,
                            lineHeight = dimensionResource(R.dimen.widget_subtext_height).value.sp
                        )
                        Spacer(
                            modifier = Modifier.height(dimensionResource(R.dimen.widget_subtext_to_cta_space))
                        )
                    }
                    // The tracking attributes are nested under a "widget" key. The destination's
                    // contentType is sent as its toString form. The inner lambda is remembered
                    // with widget and callback as keys, so the same lambda instance is reused
                    // across recompositions until either of them changes.
                    Button(
                        onClick = trackClick(
                            targetName = HomeTrackAction.PROMOTIONAL_WIDGET.value,
                            attributes = mapOf("widget" to mapOf(
                                "id" to widget.id,
                                "key" to widget.key,
                                "template" to widget.templateName,
                                "destination" to mapOf(
                                    "content_type" to widget.destination.contentType.toString(),
                                    "id" to widget.destination.id
                                )
                            )),
                            onClick = remember(widget, onPromotionalWidgetClicked) {
                                { onPromotionalWidgetClicked(widget) }
                            }
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        elevation = null,
                        border = BorderStroke(1.dp, accent1b)
                    ) {
                        // The button container is transparent and has no elevation, so only the
                        // 1dp accent1b border and this text show the button.
                        Text(
                            text = widget.ctaText,
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.widget_cta_horizontal_padding),
                                vertical = dimensionResource(R.dimen.widget_cta_vertical_padding)
                            ),
                            color = accent2,
                            fontSize = dimensionResource(R.dimen.widget_cta_text_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            lineHeight = dimensionResource(R.dimen.widget_cta_text_height).value.sp
                        )
                    }
                    // This bottom spacer keeps the button 40dp above the card's lower edge, inside
                    // the solid part of the gradient.
                    VerticalSpacer40dp()
                }
            }

            // In the loaded state this spacer sits below the fixed-ratio box, so it adds to the
            // total height of the widget.
            if (shouldAddPadding) {
                VerticalSpacer8dp()
            }
        }
    } else {
        // Skeleton placeholder shown while no widget is available
        Box(modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.75f)) {
            // The full-size skeleton stands in for both the image and the gradient.
            EpixSkeleton(
                modifier = Modifier.fillMaxSize()
            )

            // This column mirrors the loaded column's padding, alignment and spacing resources. It
            // reduces the shift in layout when real content replaces the placeholder.
            Column(
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.widget_horizontal_padding))
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The bar sizes are fixed in dp: 18 by 80 for the label, 28 by 280 for the title
                // and 20 by 120 for the subtext. A full-width 40dp bar stands for the button.
                EpixSkeleton(
                    modifier = Modifier
                        .height(18.dp)
                        .width(80.dp)
                )
                Spacer(
                    modifier = Modifier.height(dimensionResource(R.dimen.widget_promotional_label_to_title_space))
                )
                EpixSkeleton(
                    modifier = Modifier
                        .height(28.dp)
                        .width(280.dp)
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.widget_title_to_subtext_space)))

                EpixSkeleton(
                    modifier = Modifier
                        .height(20.dp)
                        .width(120.dp)
                )
                Spacer(
                    modifier = Modifier.height(dimensionResource(R.dimen.widget_subtext_to_cta_space))
                )
                EpixSkeleton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                )
                VerticalSpacer40dp()

                // Here the spacer sits inside the bounded box, unlike in the loaded state. It
                // raises the placeholder bars by its height instead of making the widget taller.
                if (shouldAddPadding) {
                    VerticalSpacer8dp()
                }
            }
        }
    }
}


/**
 * The preview passes a null widget and a no-op callback, so it renders only the skeleton layout.
 */
@EpixPreviews
@Composable
private fun MobilePromotionalWidgetPreview() {
    EpixTheme {
        MobilePromotionalWidget(
            widget = null,
            onPromotionalWidgetClicked = {},
            shouldAddPadding = false
        )
    }
}
