/*
 * Draws grey placeholder shapes for the main media screen and its collections while real content
 * is not yet shown. Each collection skeleton stacks a title bar, a 12dp gap, a horizontally padded
 * lazy row of item placeholders and a 32dp gap. The progress, universal and focus variants differ
 * only in the item they repeat. The full-screen skeleton is a vertical lazy list of universal
 * items below a top padding. All sizes come from dimension resources, and item heights follow from
 * fixed aspect ratios.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImageSkeleton
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * Shared by every list and row in this file, so changing it changes how many placeholders each one
 * shows.
 */
private const val SKELETON_ITEM_COUNT = 10

@Composable
fun MainMediaScreenSkeleton(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.padding(top = dimensionResource(R.dimen.main_media_collection_top_padding)),
        contentAlignment = Alignment.TopStart
    ) {
        // Holds bare universal item placeholders with no collection titles, ten rows stacked
        // vertically.
        LazyColumn {
            items(SKELETON_ITEM_COUNT) {
                UniversalItemSkeleton()
            }
        }
    }
}

@Composable
fun CollectionTitleSkeleton(modifier: Modifier = Modifier) {
    // Padding comes after size, so the start padding sits inside the fixed title width instead of
    // widening the element.
    EpixSkeleton(
        modifier = modifier
            .size(
                width = dimensionResource(R.dimen.main_media_skeleton_collection_title_width),
                height = dimensionResource(R.dimen.main_media_skeleton_collection_title_height)
            )
            .padding(
                PaddingValues(
                    start = dimensionResource(R.dimen.main_media_collection_start_padding)
                )
            )
    )
}

@Composable
fun MainMediaCollectionListSkeleton(
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's modifier lands on this inner Row, not the outer Column, and repeat composes
        // all ten collections at once with no scrolling or laziness.
        Row(
            modifier = modifier, horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            repeat(SKELETON_ITEM_COUNT) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each entry is a whole collection skeleton with its own title and lazy row,
                    // followed by an 8dp horizontal gap.
                    UniversalCollectionSkeleton()
                    HorizontalSpacer8dp()
                }
            }
        }
    }
}



@Composable
fun ProgressCollectionSkeleton(
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        CollectionTitleSkeleton()
        VerticalSpacer12dp()
        val rowPadding = PaddingValues(
            start = dimensionResource(R.dimen.main_media_collection_start_padding),
            end = dimensionResource(R.dimen.main_media_collection_end_padding),
        )
        // The modifier goes to the LazyRow rather than the Column. contentPadding adds the start
        // and end insets around the row's contents instead of clipping the scrolled items.
        LazyRow(modifier = modifier, contentPadding = rowPadding) {
            items(SKELETON_ITEM_COUNT) {
                ProgressItemSkeleton()
            }
        }
        VerticalSpacer32dp()
    }
}

@Composable
fun ProgressItemSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 1.7777778f is 16/9, the same ratio as UniversalItemSkeleton. If read as width over
        // height, a 160dp width gives a 90dp tall image.
        MediaImageSkeleton(
            width = dimensionResource(R.dimen.main_media_universal_collection_item_width),
            aspectRatio = 1.7777778f
        )
        VerticalSpacer8dp()
        // The title bar uses its own width resource, independent of the image width above it.
        EpixSkeleton(
            modifier = Modifier.size(
                width = dimensionResource(R.dimen.main_media_horizontal_collection_item_title_skeleton),
                height = dimensionResource(R.dimen.main_media_collection_item_title_height)
            )
        )
    }
}



@Composable
fun UniversalCollectionSkeleton(
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        CollectionTitleSkeleton()
        VerticalSpacer12dp()
        val rowPadding = PaddingValues(
            start = dimensionResource(R.dimen.main_media_collection_start_padding),
            end = dimensionResource(R.dimen.main_media_collection_end_padding),
        )
        // Same layout as the progress row, but it repeats UniversalItemSkeleton, which has no
        // title bar under the image.
        LazyRow(modifier = modifier, contentPadding = rowPadding) {
            items(SKELETON_ITEM_COUNT) {
                UniversalItemSkeleton()
            }
        }
        VerticalSpacer32dp()
    }
}

@Composable
fun UniversalItemSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // Unlike ProgressItemSkeleton, the modifier is applied to the image itself, not to the
        // wrapping Column.
        MediaImageSkeleton(
            width = dimensionResource(R.dimen.main_media_universal_collection_item_width),
            aspectRatio = 1.7777778f, modifier = modifier
        )
    }
}

@Composable
fun FocusCollectionSkeleton(
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        CollectionTitleSkeleton()
        VerticalSpacer12dp()
        val rowPadding = PaddingValues(
            start = dimensionResource(R.dimen.main_media_collection_start_padding),
            end = dimensionResource(R.dimen.main_media_collection_end_padding),
        )
        LazyRow(modifier = modifier, contentPadding = rowPadding) {
            items(SKELETON_ITEM_COUNT) {
                FocusCollectionItemSkeleton()
            }
        }
        VerticalSpacer32dp()
    }
}

@Composable
fun FocusCollectionItemSkeleton() {
    // 2.0f / 3.0f is float division, about 0.667, giving a portrait shape that is narrower than it
    // is tall. This item takes no modifier and has its own width resource.
    MediaImageSkeleton(
        width = dimensionResource(R.dimen.main_media_focus_collection_item_width),
        aspectRatio = 2.0f / 3.0f
    )
}
