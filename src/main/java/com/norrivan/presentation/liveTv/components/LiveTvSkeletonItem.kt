/*
 * Draws a loading placeholder for one live TV list entry: a 16:9 image block beside a column of
 * skeleton bars, then a bottom gap and a full-width divider. The device type is read from the
 * current configuration, and only non-phone layouts get an extra row of metadata skeletons. The
 * channel label is real localized text rather than a skeleton. The preview wraps the item in the
 * app theme.
 */
package com.norrivan.presentation.liveTv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.dividerColor

/**
 * The caller's modifier is applied only to the outer column, so it sizes or pads the whole item,
 * while inner elements build their own modifiers from scratch.
 */
@Composable
fun LiveTvSkeletonItem(modifier: Modifier = Modifier) {
    // Reading LocalConfiguration makes this recompose when the configuration changes, such as on
    // rotation or resize, so the phone check below is re-evaluated then.
    val configuration = LocalConfiguration.current
    val deviceType = getDeviceType(configuration)
    val isPhone = isPhone(deviceType)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The image skeleton takes its width from a dimension and its height from the 16:9 ratio,
        // so a 160dp width gives a 90dp height.
        Row(
            modifier = Modifier
                .padding(top = dimensionResource(id = R.dimen.downloads_myList_item_margin))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Image skeleton
            EpixSkeleton(
                modifier = Modifier
                    .width(dimensionResource(R.dimen.media_items_image_width))
                    .aspectRatio(16f / 9f)
            )

            // Horizontal gap between the image block and the text column.
            Spacer(
                modifier = Modifier
                    .width(dimensionResource(id = R.dimen.downloads_myList_title_margins))
            )

            // Content skeleton
            Column {
                // Shifts the text column slightly down from the image's top edge.
                VerticalSpacer4dp()

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Live indicator dot
                    Box(
                        modifier = Modifier
                            .size(dimensionResource(R.dimen.live_tv_green_dot_size))
                            .background(Color(0xFF4AAC10), CircleShape)
                    )
                    HorizontalSpacer4dp()
                    // The label is real text, not a skeleton, and the appended space separates it
                    // from the skeleton bar that follows.
                    Text(
                        text = stringResource(R.string.live_tv_channel_label) + " ",
                        color = Color(0xFF6C6C6E),
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Fixed 32 by 16 dp placeholder next to the label.
                    EpixSkeleton(modifier = Modifier.width(32.dp).height(16.dp))
                }

                VerticalSpacer8dp()

                // Title skeleton
                EpixSkeleton(
                    modifier = Modifier
                        .width(120.dp)
                        .height(20.dp)
                )

                // Phones show only the dot row and the title bar, so the item is shorter on phones
                // than on other device types.
                if (!isPhone) {
                    VerticalSpacer8dp()
                    // spacedBy inserts the dimension gap between each of the four children,
                    // including on both sides of the thin bar.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.media_items_image_text_spacer)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        EpixSkeleton(
                            modifier = Modifier
                                .width(24.dp)
                                .height(24.dp)
                        )
                        EpixSkeleton(
                            modifier = Modifier
                                .width(50.dp)
                                .height(24.dp)
                        )
                        // Padding comes after the height and before the background, so the
                        // coloured 1dp bar is shorter than the spacer by twice the vertical
                        // padding.
                        Spacer(
                            modifier = Modifier
                                .height(dimensionResource(id = R.dimen.media_items_subtitle_skeleton_height))
                                .width(1.dp)
                                .padding(vertical = dimensionResource(id = R.dimen.media_items_rating_vertical_padding))
                                .background(accent3)
                        )
                        EpixSkeleton(
                            modifier = Modifier
                                .width(80.dp)
                                .height(24.dp)
                        )
                    }
                }
            }
        }

        // The bottom gap uses the same dimension as the row's top padding, so the content sits
        // evenly above the divider that separates list entries.
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.downloads_myList_item_margin)))
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            color = dividerColor
        )
    }
}

/**
 * The theme wrapper lets MaterialTheme typography resolve in the preview as it does in the app.
 */
@FormFactorsPreviews
@Composable
private fun LiveTvSkeletonItemPreview() {
    EpixTheme {
        LiveTvSkeletonItem()
    }
}
