/*
 * Composables that draw placeholder layouts for the home screen. HomeSkeleton stacks
 * progress-collection skeletons in a vertical lazy list. Each collection skeleton is a title bar,
 * a 12dp gap, a horizontally scrolling row of item placeholders and a 32dp gap. The progress,
 * universal and focus variants differ only in the item they repeat: a 16:9 image, with or without
 * a title bar, or a 2:3 image sized by the vertical item width. HomeCollectionListSkeleton places
 * universal collections side by side in a plain Row. Nothing here holds state, and every size
 * comes from a dimension resource.
 */
package com.norrivan.presentation.home.components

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
 * This count sets both how many collections are stacked and how many items each row holds, so
 * HomeSkeleton describes 10 collections of 10 items, 100 placeholders in all; the lazy lists
 * compose only the visible ones.
 */
const val HOME_SKELETON_ITEM_COUNT = 10

@Composable
fun HomeSkeleton(
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied only to this Box, together with the top padding that
    // offsets the whole stack.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier.padding(top = dimensionResource(R.dimen.home_collection_top_padding))
    ) {
        LazyColumn {
            // The index is ignored, so every entry is the same progress collection.
            items(HOME_SKELETON_ITEM_COUNT) ProgressCollectionSkeleton@{
                ProgressCollectionSkeleton()
            }
        }
    }
}

@Composable
fun CollectionTitleSkeleton(
    modifier: Modifier = Modifier
) {
    // Size comes before padding in the chain, so the start padding falls inside the fixed title
    // width rather than adding to it.
    EpixSkeleton(
        modifier = modifier
            .size(
                width = dimensionResource(R.dimen.home_skeleton_collection_title_width),
                height = dimensionResource(R.dimen.home_skeleton_collection_title_height)
            )
            .padding(
                PaddingValues(
                    start = dimensionResource(R.dimen.home_collection_start_padding),
                )
            )
    )
}

@Composable
fun HomeCollectionListSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A plain loop, not a lazy list, so all 10 collections are composed at once, each
            // followed by an 8dp spacer, including the last one.
            for (i in 0 until HOME_SKELETON_ITEM_COUNT) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    UniversalCollectionSkeleton()

                    HorizontalSpacer8dp()
                }
            }
        }
    }
}

@Composable
fun ProgressCollectionSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CollectionTitleSkeleton()

        VerticalSpacer12dp()

        // The modifier goes to the LazyRow, not the Column, so caller sizing affects only the
        // scrolling strip. contentPadding insets the first and last items from the edges without
        // clipping items while they scroll.
        LazyRow(
            modifier = modifier,
            contentPadding = PaddingValues(
                start = dimensionResource(R.dimen.home_collection_start_padding),
                end = dimensionResource(R.dimen.home_collection_end_padding)
            )
        ) {
            items(HOME_SKELETON_ITEM_COUNT) {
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
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
    ) {
        // This is the same width and 16:9 ratio that UniversalItemSkeleton uses, so progress and
        // universal items match in shape. Here a title bar is added below.
        MediaImageSkeleton(
            width = dimensionResource(R.dimen.home_horizontal_collection_item_width),
            aspectRatio = 16.0f / 9.0f
        )

        VerticalSpacer8dp()

        // This title bar does not use the modifier parameter, which applies only to the enclosing
        // Column.
        EpixSkeleton(
            modifier = Modifier
                .size(
                    width = dimensionResource(R.dimen.home_horizontal_collection_item_title_skeleton),
                    height = dimensionResource(R.dimen.home_collection_item_title_height)
                ),
        )
    }
}

@Composable
fun UniversalItemSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Here the modifier reaches the image itself, not the Column around it.
        MediaImageSkeleton(
            modifier = modifier,
            width = dimensionResource(R.dimen.home_horizontal_collection_item_width),
            aspectRatio = 16.0f / 9.0f
        )
    }
}

@Composable
fun UniversalCollectionSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CollectionTitleSkeleton()

        VerticalSpacer12dp()

        LazyRow(
            modifier = modifier,
            contentPadding = PaddingValues(
                start = dimensionResource(R.dimen.home_collection_start_padding),
                end = dimensionResource(R.dimen.home_collection_end_padding)
            )
        ) {
            items(HOME_SKELETON_ITEM_COUNT) {
                UniversalItemSkeleton()
            }
        }

        VerticalSpacer32dp()
    }
}

@Composable
fun FocusCollectionSkeleton(
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CollectionTitleSkeleton()

        VerticalSpacer12dp()

        LazyRow(
            modifier = modifier,
            contentPadding = PaddingValues(
                start = dimensionResource(R.dimen.home_collection_start_padding),
                end = dimensionResource(R.dimen.home_collection_end_padding)
            )
        ) {
            items(HOME_SKELETON_ITEM_COUNT) {
                FocusCollectionItemSkeleton()
            }
        }

        VerticalSpacer32dp()
    }
}

@Composable
fun FocusCollectionItemSkeleton() {
    // A 2:3 portrait shape at the vertical item width, so focus items are narrower and taller than
    // the 16:9 items. There is no modifier parameter, so callers cannot resize an item.
    MediaImageSkeleton(
        width = dimensionResource(R.dimen.home_vertical_collection_item_width),
        aspectRatio = 2.0f / 3.0f
    )
}
