/*
 * Renders the recommendations tab of a details screen as a vertical column rather than a lazy
 * list, so every row is composed at once. While loading it shows placeholder cards; otherwise it
 * shows one card per recommendation, each followed by a faint divider. Clicks report both the item
 * and its index in the list.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.recommendationList.RecommendationItemCard
import com.norrivan.presentation.components.recommendationList.RecommendationItemCardSkeleton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent2
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Composable
fun MoreLikeThisTab(
    items: ImmutableList<RecommendationItem>,
    isLoading: Boolean,
    onItemClicked: (RecommendationItem, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    if (isLoading) {
        // Placeholder rows while recommendations load
        Column(modifier = modifier) {
            // The placeholder count is fixed at 10 whatever the size of items, and this column
            // gets only the caller's modifier, without the full width or bottom padding used
            // below.
            repeat(10) {
                RecommendationItemCardSkeleton(false)
            }
        }
    } else {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(bottom = dimensionResource(R.dimen.details_tab_bottom_padding))
        ) {
            // The index becomes the card's position, so the third item reports 2. The click lambda
            // is kept across recompositions and rebuilt only when onItemClicked changes.
            items.forEachIndexed { index, item ->
                RecommendationItemCard(
                    recommendationItem = item,
                    position = index,
                    onItemClicked = remember(onItemClicked) {
                        { recommendationItem, position -> onItemClicked(recommendationItem, position) }
                    }
                )

                // A divider follows every card, the last one included.
                HorizontalDivider(
                    color = accent2.copy(alpha = 0.05f)
                )
            }
        }
    }
}

@FormFactorsPreviews
@Composable
private fun MoreLikeThisTabPreview() {
    EpixTheme {
        // A persistent list is immutable, so add returns a new list and the var must be
        // reassigned, which gives ids "0" to "9".
        var items = persistentListOf<RecommendationItem>()
        repeat(10) {
            items = items.add(
                RecommendationItem(
                    id = "$it",
                    title = "Movie $it",
                    images = Images(),
                    rating = "R",
                    releaseYear = 2023,
                    years = "2023",
                    duration = 120,
                    type = CollectionItemType.MOVIE,
                    playlistId = "$it"
                )
            )
        }

        MoreLikeThisTab(
            items = items,
            isLoading = false,
            onItemClicked = { _, _ -> }
        )
    }
}
