/*
 * Renders a collection's paged items as full-width 16:6 image banners, or a column of matching
 * skeleton placeholders while loading or when no items are present. The public composable collects
 * the paging flow from the state, reads the collection title from the first loaded item, and
 * reports it both to the host's top bar and to the action handler. Taps on a banner are sent back
 * through the same action callback.
 */
package com.norrivan.presentation.collection.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import coil.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.collection.CollectionDetailsContract
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun CollectionDetailsScreenContent(
    setAction: (CollectionDetailsContract.CollectionDetailsAction) -> Unit,
    state: CollectionDetailsContract.CollectionDetailsState,
    setTopAppBarTitle: (String) -> Unit,
    modifier: Modifier = Modifier,
) {

    // Converts the state's paging flow into LazyPagingItems; reading an index from it below is
    // what drives further page loads.
    val items = state.collectionItems.collectAsLazyPagingItems()

    // The title is taken from the first loaded item only; it stays null until at least one item
    // has arrived.
    val collectionTitle = items.itemSnapshotList
        .firstOrNull()
        ?.collectionTitle

    // Runs on every recomposition that has a title, not only when it changes.
    collectionTitle?.let { title ->
        setTopAppBarTitle(title)
    }

    // Keyed on the title, so it fires once on first composition, possibly with null, and again
    // whenever the title changes.
    LaunchedEffect(key1 = collectionTitle) {
        setAction(CollectionDetailsContract.CollectionDetailsAction.SetTitle(collectionTitle))
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(background3)
    ) {

        // An empty result and an active load both fall through to the skeleton branch, so a
        // zero-item collection keeps showing placeholders.
        if (!state.isLoading && items.itemCount != 0) {
            LazyColumn {
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
                // Keys come from item ids, so ids must be unique within the list; a null entry
                // (not yet loaded) renders nothing for that slot.
                items(
                    count = items.itemCount,
                    key = items.itemKey { it.id },
                    contentType = items.itemContentType { it }
                ) { itemIndex ->
                    items[itemIndex]?.let { item ->
                        CollectionDetailsItem(
                            item = item,
                            aspectRatio = 16f / 6f,
                            onItemClicked = {
                                setAction(CollectionDetailsContract.CollectionDetailsAction.ItemClicked(item))
                            }
                        )
                    }
                }
            }
        } else {
            // Ten fixed placeholders share the banner ratio; on a 360dp-wide screen each is 360 ×
            // 6 / 16 = 135dp tall.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                repeat(10) {
                    CollectionDetailsItemSkeleton(aspectRatio = 16f / 6f)
                }
            }
        }
    }
}

/**
 * The click callback receives an action, but the caller's lambda ignores it and builds its own
 * ItemClicked for the same item.
 */
@Composable
private fun CollectionDetailsItem(
    item: CollectionItem,
    aspectRatio: Float,
    onItemClicked: (CollectionDetailsContract.CollectionDetailsAction) -> Unit,
    modifier: Modifier = Modifier
) {

    Box(modifier = modifier) {

        // Uses the medium 16:6 story art; the loading skeleton is sized identically so the row
        // height doesn't jump when the image arrives.
        SubcomposeAsyncImage(
            model = item.images.storyArt.image16By6.medium,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .throttledClickable { onItemClicked(CollectionDetailsContract.CollectionDetailsAction.ItemClicked(item)) },
            loading = {
                EpixSkeleton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(aspectRatio)
                )
            },
            contentScale = ContentScale.FillWidth
        )
        // Drawn after the image so it sits on top, fading from fully transparent at the top to
        // opaque background3 at the bottom, which keeps the title readable over bright art.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .background(
                    brush = Brush.verticalGradient(
                        colorStops = arrayOf(
                            0f to background3.copy(alpha = 0.0f),
                            0.5f to background3.copy(alpha = 0.3f),
                            0.8f to background3.copy(alpha = 0.7f),
                            0.9f to background3.copy(alpha = 0.9f),
                            1.0f to background3,
                        )
                    )
                )
        )

        // Its padding matches the skeleton's title bar, so the text appears where the placeholder
        // was.
        Text(
            text = item.title,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 17.dp, bottom = 10.dp),
            color = accent2,
            style = MaterialTheme.typography.bodySmall
        )
    }

}

@Composable
private fun CollectionDetailsItemSkeleton(
    aspectRatio: Float,
    modifier: Modifier = Modifier,
) {

    Box(modifier = modifier) {

        // Square corners make the placeholder block meet its neighbours edge to edge like the real
        // banners.
        EpixSkeleton(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio),
            shape = RoundedCornerShape(0.dp),
        )

        // A 160 × 18dp bar stands in for the title text at the same bottom-start offset.
        EpixSkeleton(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 17.dp, bottom = 10.dp)
                .size(width = 160.dp, height = 18.dp),
        )
    }

}
