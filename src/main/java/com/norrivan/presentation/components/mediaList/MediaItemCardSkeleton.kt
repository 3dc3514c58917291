/*
 * Draws a loading placeholder for one media list card: a 16:9 image block beside a column with a
 * title bar and a narrower subtitle bar. `hasSecondLine` adds a small square block after the title
 * bar. The preview shows that variant inside the app theme.
 */
package com.norrivan.presentation.components.mediaList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Composable
fun MediaItemCardSkeleton(
    hasSecondLine: Boolean,
    modifier: Modifier = Modifier,
) {
    // Padding is applied after the caller's modifier, so it sits inside whatever size or
    // background the caller sets.
    Row(
        modifier = modifier.padding(
            horizontal = dimensionResource(R.dimen.media_items_list_horizontal_padding),
            vertical = dimensionResource(R.dimen.media_items_list_vertical_padding),
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only the width is fixed; `aspectRatio` derives the height, so a 160dp width gives a
        // 90dp-tall block.
        EpixSkeleton(
            modifier = Modifier
                .width(dimensionResource(R.dimen.media_items_image_width))
                .aspectRatio(16f / 9),
        )
        Spacer(
            modifier = Modifier.width(dimensionResource(R.dimen.media_items_image_text_spacer)),
        )
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row {
                // Weights split the width left after the fixed square. With 200dp remaining, the
                // title gets 180dp and the spacer 20dp. Without the second line, the title fills
                // it all.
                EpixSkeleton(
                    modifier = Modifier
                        .height(dimensionResource(R.dimen.media_items_title_skeleton_height))
                        .weight(if (hasSecondLine) 0.9f else 1f),
                )
                if (hasSecondLine) {
                    Spacer(modifier = Modifier.weight(0.1f))
                    // The title height is used for both sides, so this block is a square that
                    // matches the title bar's height.
                    EpixSkeleton(
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.media_items_title_skeleton_height))
                            .height(dimensionResource(R.dimen.media_items_title_skeleton_height)),
                    )
                }
            }
            VerticalSpacer8dp()
            // `fillMaxWidth` follows the `widthIn` cap, so the bar stretches only up to the
            // subtitle max width and shrinks in narrower columns.
            EpixSkeleton(
                modifier = Modifier
                    .height(dimensionResource(R.dimen.media_items_subtitle_skeleton_height))
                    .widthIn(min = 0.dp, max = dimensionResource(R.dimen.media_items_skeleton_subtitle_max_width))
                    .fillMaxWidth()
                ,
            )
        }
    }
}

@FormFactorsPreviews
@Composable
private fun MediaItemCardSkeletonPreview() {
    EpixTheme {
        MediaItemCardSkeleton(true)
    }
}
