/*
 * Draws a loading placeholder for one recommendation list item: a 16:9 image block on the left,
 * and beside it a column with a title bar, an optional square block and a subtitle bar below.
 * Every size comes from dimension resources. `canBeRemoved` decides whether the title row holds
 * the extra square. A preview renders the removable variant inside the app theme.
 */
package com.norrivan.presentation.components.recommendationList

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

/**
 * `canBeRemoved` adds the trailing square and narrows the title bar. The caller's `modifier` goes
 * only to the outer row, and list padding is chained after it.
 */
@Composable
fun RecommendationItemCardSkeleton(
    canBeRemoved: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(
            vertical = dimensionResource(R.dimen.media_items_list_vertical_padding),
            horizontal = dimensionResource(R.dimen.media_items_list_horizontal_padding)
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        EpixSkeleton(
            modifier = Modifier
                .width(dimensionResource(R.dimen.media_items_image_width))
                .aspectRatio(16f / 9f)
        )
        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.media_items_image_text_spacer)))
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                EpixSkeleton(
                    modifier = Modifier
                        .height(dimensionResource(R.dimen.media_items_title_skeleton_height))
                        .weight(
                            if (canBeRemoved) {
                                0.9f
                            } else {
                                1f
                            }
                        )
                )
                if (canBeRemoved) {
                    Spacer(modifier = Modifier.weight(0.1f))
                    // Both sides use the title height, so the square is exactly as tall as the
                    // title bar beside it.
                    EpixSkeleton(
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.media_items_title_skeleton_height))
                            .height(dimensionResource(R.dimen.media_items_title_skeleton_height))
                    )
                }
            }

            VerticalSpacer8dp()

            EpixSkeleton(
                modifier = Modifier
                    .height(dimensionResource(R.dimen.media_items_subtitle_skeleton_height))
                    .widthIn(
                        min = 0.dp,
                        max = dimensionResource(R.dimen.media_items_skeleton_subtitle_max_width)
                    )
                    .fillMaxWidth()
            )

        }
    }
}

@FormFactorsPreviews
@Composable
private fun RecommendationItemCardSkeletonPreview() {
    EpixTheme {
        // Only the removable layout is previewed, which shows the title row with its square.
        RecommendationItemCardSkeleton(canBeRemoved = true)
    }
}
