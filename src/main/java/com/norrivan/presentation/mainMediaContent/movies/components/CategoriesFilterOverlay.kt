/*
 * Shows a full-screen dialog listing movie genre categories; tapping a row reports that category's
 * collection short name, display name and list position to the caller. Dismissing the dialog or
 * tapping the close button calls onDismiss. CategoriesFilterOverlay only hosts the dialog, and
 * CategoriesFilterOverlayContent stacks a scrolling list, a fading top strip and an opaque bottom
 * bar inside one Box. Each CategoryItem sends a click-tracking event before forwarding the
 * selection.
 */
package com.norrivan.presentation.mainMediaContent.movies.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.MobileGenreItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.MoviesTrackAction
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.accent6
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * The three selection arguments are, in order, collectionShortName, name and the row index, as
 * passed by CategoryItem.
 */
@Composable
fun CategoriesFilterOverlay(
    categories: ImmutableList<MobileGenreItem>,
    onCategorySelected: (String, String, Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // usePlatformDefaultWidth = false lets the content span the full screen width instead of the
    // platform's narrower dialog width. The dialog stays visible while it is composed, so the
    // caller must stop composing it to close it.
    Dialog(
        onDismissRequest = onDismiss,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
            ),
    ) {
        CategoriesFilterOverlayContent(
            categories = categories,
            onClick = onCategorySelected,
            onDismiss = onDismiss,
            modifier = modifier,
        )
    }
}

@Composable
private fun CategoriesFilterOverlayContent(
    categories: ImmutableList<MobileGenreItem>,
    onClick: (String, String, Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Box children draw in declaration order, so the two 80.dp strips declared after the
    // LazyColumn sit on top of the list. The 0.7f alpha lets the screen behind show through the
    // list area.
    Box(
        modifier =
            modifier
                .background(
                    background3.copy(0.7f),
                ).fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Adding 80.dp to the top and bottom padding matches the height of the two overlay strips,
        // so the first and last rows can scroll clear of them. For example, with a vertical dimen
        // of 16.dp, the first row starts 96.dp from the top edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding =
                PaddingValues(
                    start = dimensionResource(R.dimen.categories_filter_padding_horizontal),
                    top = 80.dp + dimensionResource(R.dimen.categories_filter_padding_vertical),
                    end = dimensionResource(R.dimen.categories_filter_padding_horizontal),
                    bottom = 80.dp + dimensionResource(R.dimen.categories_filter_padding_vertical),
                ),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.categories_filter_item_padding)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Items are built by count and index so the position can be passed on to CategoryItem.
            // No keys are given, so rows are identified by position. An empty list leaves only the
            // strips and the dismiss button.
            items(
                count = categories.size,
            ) { index ->
                val category = categories[index]
                CategoryItem(
                    category = category,
                    index = index,
                    onClick = onClick,
                )
            }
        }
        // Fades from opaque background3 to fully transparent over 80.dp, so rows scrolling under
        // the top edge blend out instead of being cut off sharply.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(background3, background3.copy(0f)),
                        ),
                    ).height(80.dp)
                    .align(Alignment.TopCenter),
        )
        // This bar is fully opaque, so it hides the rows beneath it and gives the dismiss button a
        // solid backdrop.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(background3)
                    .height(80.dp)
                    .align(Alignment.BottomCenter),
            contentAlignment = Alignment.Center,
        ) {
            DismissButton(onDismiss = onDismiss)
        }
    }
}

@Composable
private fun CategoryItem(
    category: MobileGenreItem,
    index: Int,
    onClick: (String, String, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The row is 48.dp tall and clickable across its full width, not just over the text. The
    // lambda returned by trackClick records MoviesTrackAction.CATEGORY with the index and short
    // name nested under "item_details", then runs the inner callback.
    Row(
        modifier =
            modifier
                .height(
                    48.dp,
                ).clickable(
                    onClick =
                        trackClick(
                            MoviesTrackAction.CATEGORY.value,
                            mapOf(
                                "item_details" to
                                    mapOf(
                                        "index" to index,
                                        "collection_short_name" to category.collectionShortName,
                                    ),
                            ),
                            onClick = {
                                onClick(category.collectionShortName, category.name, index)
                            },
                        ),
                ).fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the display name is shown. The short name is used solely for tracking and the
        // callback.
        Text(
            text = category.name,
            color = accent5,
            style = EpixTheme.textStyles.label2Medium,
        )
    }
}

@Composable
private fun DismissButton(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding comes before clip and background, so the vertical padding stays outside the circle.
    // Only the button itself gets the round background2 fill.
    IconButton(
        onClick = onDismiss,
        modifier =
            modifier
                .padding(vertical = dimensionResource(R.dimen.categories_filter_dismiss_button_padding_vertical))
                .clip(CircleShape)
                .background(background2),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.movies_dismiss_overlay_content_description),
            tint = accent6,
        )
    }
}

@Preview
@Composable
private fun CategoriesFilterOverlayContentPreview() {
    // Renders the overlay content with two sample categories and no-op callbacks, bypassing the
    // Dialog wrapper.
    EpixTheme {
        CategoriesFilterOverlayContent(
            categories =
                listOf(
                    MobileGenreItem("MVC-123", "TestCategory1"),
                    MobileGenreItem("MVC-124", "TestCategory2"),
                ).toImmutableList(),
            onClick = { _, _, _ -> },
            onDismiss = {},
        )
    }
}
