/*
 * Renders a full-width clickable promotional banner for a details screen from a BannerWidget, in
 * one of three row layouts. PromotionalBanner first wraps the caller's onClick with Datadog's
 * trackClick so each click is reported with the widget's identifiers before onClick runs. It then
 * builds one shared modifier for click handling, the gradient backdrop and padding. That modifier
 * goes to the phone, tablet-landscape or tablet-portrait layout, chosen from the two device flags.
 * The private layouts only arrange the title, icons and call-to-action text and take no click
 * handlers of their own.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.BannerWidget
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.HorizontalSpacer12dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.darkCharcoal

@Composable
fun PromotionalBanner(
    isPhone: Boolean,
    isInLandscape: Boolean,
    bannerWidget: BannerWidget,
    onClick: () -> Unit,
    trackClickTargetName: String,
    modifier: Modifier = Modifier,
) {
    // The widget's id, key, template name and destination id and content type are nested under a
    // single "widget" attribute. The content type is converted with toString() so it is sent as a
    // string, not as the enum value.
    val uiTrackedClick = trackClick(
        targetName = trackClickTargetName,
        attributes = mapOf(
            "widget" to mapOf(
                "id" to bannerWidget.id,
                "key" to bannerWidget.key,
                "template" to bannerWidget.templateName,
                "destination" to mapOf(
                    "id" to bannerWidget.destination.id,
                    "content_type" to bannerWidget.destination.contentType.toString()
                )
            )
        ),
        onClick = onClick,
    )

    // Modifier order matters here: the caller's modifier comes first, then the click area and the
    // gradient. Padding is applied last, so the clickable area and the gradient both include the
    // padded margin around the content. The gradient runs from transparent at the top to
    // darkCharcoal at the bottom.
    val bannerModifier = modifier
        .fillMaxWidth()
        .throttledClickable(onClick = uiTrackedClick)
        .background(
            brush = Brush.verticalGradient(
                listOf(
                    Color.Transparent,
                    darkCharcoal
                )
            )
        )
        .padding(
            horizontal = dimensionResource(R.dimen.details_banner_horizontal_padding),
            vertical = dimensionResource(R.dimen.details_banner_vertical_padding)
        )
    // isPhone is checked first, so a phone in landscape still gets the phone layout. isInLandscape
    // only matters when isPhone is false; for example, isPhone=false with isInLandscape=true
    // selects BannerLandscapeLayout.
    when {
        isPhone -> BannerPhoneLayout(
            bannerWidget = bannerWidget,
            modifier = bannerModifier
        )

        isInLandscape -> BannerLandscapeLayout(
            bannerWidget = bannerWidget,
            modifier = bannerModifier
        )

        else -> BannerTabletPortraitLayout(
            bannerWidget = bannerWidget,
            modifier = bannerModifier
        )
    }
}

/**
 * Phone layout: the title and a trailing arrow only, with no call-to-action text.
 */
@Composable
private fun BannerPhoneLayout(
    bannerWidget: BannerWidget,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight(1f), the title is measured after the fixed-size icon and gets only the
        // leftover width. A long title is therefore cut to two lines with an ellipsis instead of
        // pushing the arrow off-screen.
        Text(
            text = bannerWidget.title,
            modifier = Modifier
                .weight(1f),
            style = MaterialTheme.typography.headlineMedium.copy(
                color = accent5,
                fontWeight = FontWeight.Medium
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The icon has no content description because the whole banner row carries the click. The
        // 24dp start padding is the gap between title and arrow.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 24.dp)
                .size(28.dp),
            tint = accent5,
        )
    }
}

/**
 * Landscape layout: the title plus a bordered box showing ctaText, in place of the arrow.
 */
@Composable
private fun BannerLandscapeLayout(
    bannerWidget: BannerWidget,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 24dp end padding plus the 12dp spacer below give 36dp between the title and the
        // call-to-action box.
        Text(
            text = bannerWidget.title,
            modifier = Modifier
                .weight(1f)
                .padding(
                    end = 24.dp
                ),
            style = MaterialTheme.typography.titleLarge.copy(
                color = accent5,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        HorizontalSpacer12dp()
        // The border comes before the padding, so the rounded outline surrounds the 24dp by 12dp
        // inner padding. The box has no click handler; taps on it hit the outer banner's tracked
        // click.
        Row(
            modifier = Modifier
                .border(
                    border = BorderStroke(
                        width = 1.dp,
                        color = accent1b
                    ),
                    shape = RoundedCornerShape(4.dp),
                )
                .padding(
                    horizontal = 24.dp,
                    vertical = 12.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The external-link icon appears only for EXTERNAL_WEBLINK destinations; every other
            // content type shows the text alone.
            if (bannerWidget.destination.contentType == DestinationContentType.EXTERNAL_WEBLINK) {
                Icon(
                    painter = painterResource(R.drawable.ic_external),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(18.dp),
                    tint = accent5,
                )
            }

            Text(
                text = bannerWidget.ctaText,
                style = MaterialTheme.typography.titleMedium.copy(
                    color = accent5,
                ),
            )
        }
    }
}

/**
 * Tablet portrait layout: the same structure as the phone layout, but with titleLarge text and a
 * 12dp gap.
 */
@Composable
private fun BannerTabletPortraitLayout(
    bannerWidget: BannerWidget,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlike the other layouts, the style is used without copy(), so the title keeps
        // titleLarge's own color and weight rather than accent5.
        Text(
            text = bannerWidget.title,
            modifier = Modifier
                .weight(1f)
                .padding(
                    end = 12.dp
                ),
            style = MaterialTheme.typography.titleLarge,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The icon has no padding of its own; the gap before it comes from the title's 12dp end
        // padding.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = accent5,
        )
    }
}
