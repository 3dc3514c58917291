/*
 * Draws a loading placeholder for the subscription screen. It is a full-width, horizontally padded
 * column of three skeleton bars, each placed below a spacer. A private preview draws it inside
 * EpixTheme.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Composable
fun SubscriptionsSkeleton(modifier: Modifier = Modifier) {
    // This value is read once and used for both of the first two gaps, so changing this dimension
    // moves both of them.
    val spaceBetweenItems = dimensionResource(R.dimen.manage_subscription_space_between_items_in_column)
    // The caller's modifier comes first and full width and padding are added after it, so a caller
    // cannot remove the horizontal padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(R.dimen.settings_item_screen_horizontal_padding),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This leading gap puts the same space above the first bar as between the first and second
        // bars.
        Spacer(Modifier.height(spaceBetweenItems))
        // The title bar's width is a fixed 256 dp, while the widths of the other bars come from
        // dimension resources.
        EpixSkeleton(
            modifier = Modifier
                .height(dimensionResource(R.dimen.manage_subscription_title_skeleton_height))
                .width(256.dp),
        )
        Spacer(Modifier.height(spaceBetweenItems))
        EpixSkeleton(
            modifier = Modifier
                .height(dimensionResource(R.dimen.manage_subscription_subtitle_title_height))
                .width(dimensionResource(R.dimen.manage_subscription_subtitle_title_width)),
        )
        // The last gap uses its own bottom-margin dimension, so it can differ from the two earlier
        // gaps.
        Spacer(Modifier.height(dimensionResource(R.dimen.manage_subscription_dynamic_item_margin_bottom)))
        EpixSkeleton(
            modifier = Modifier
                .height(dimensionResource(R.dimen.manage_subscription_subtitle_body_height))
                .width(dimensionResource(R.dimen.manage_subscription_subtitle_body_width)),
        )
    }
}

@FormFactorsPreviews
@Composable
private fun SubscriptionsSkeletonPreview() {
    // The theme wrapper lets the preview draw the skeleton under the app theme.
    EpixTheme {
        SubscriptionsSkeleton(modifier = Modifier)
    }
}
