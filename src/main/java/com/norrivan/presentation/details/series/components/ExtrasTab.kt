/*
 * Renders the extras tab of a series' details as a grid of tappable cards, plus a placeholder grid
 * of the same shape. ExtrasTab splits item indices into rows of two columns on phones and three
 * otherwise. It picks a 4:3 or 16:9 image variant and ratio to match, then hands each item to
 * ExtrasItemCard. A tap becomes a DetailsExtrasClicked action carrying the item id.
 * ExtrasTabSkeleton repeats the same column count, ratio, padding and spacing, so the grid keeps
 * its shape when real content replaces it.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.norrivan.domain.model.series.DetailsExtrasItem
import com.norrivan.presentation.R
import com.norrivan.presentation.details.series.SeriesDetailsContract
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.clanOt
import kotlinx.collections.immutable.ImmutableList

@Composable
fun ExtrasTab(
    items: ImmutableList<DetailsExtrasItem>,
    onExtrasClicked: (SeriesDetailsContract.SeriesDetailsAction) -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier,
) {
    // Column count and aspect ratio both come from isPhone; the image variant chosen below uses
    // the same branch, so the loaded image already has the shape of its box.
    val column = if (isPhone) 2 else 3
    val aspectRatio = if (isPhone) 4f / 3f else 16f / 9f
    Column(
        modifier = modifier.padding(
            horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding)
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // chunked yields full rows and a shorter last row; e.g. 5 items on a phone give [0,1],
        // [2,3], [4]. An empty list yields no rows, leaving only the padded Column.
        items.indices.chunked(column).forEach { rowIndices ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowIndices.forEach { index ->
                    val item = items[index]
                    // Phones take the large 4:3 poster and other devices the large 16:9 one,
                    // matching aspectRatio so ContentScale.Crop trims little.
                    val imageUrl = item.images.poster.let {
                        if (isPhone) it.image4By3.large else it.image16By9.large
                    }
                    // Each card gets weight 1, so cards in a row share the width left after the
                    // 16dp gaps equally; the action is built from this item's id.
                    ExtrasItemCard(
                        item = item,
                        onExtrasClicked = {
                            onExtrasClicked(
                                SeriesDetailsContract.SeriesDetailsAction.DetailsExtrasClicked(
                                    item.id
                                )
                            )
                        },
                        aspectRatio = aspectRatio,
                        imageUrl = imageUrl,
                        modifier = Modifier.weight(1f)
                    )
                }
                // 填充剩余空白
                repeat(column - rowIndices.size) {
                    // For the [4] row above, one weighted Spacer fills the empty slot so the lone
                    // card stays one column wide instead of stretching across the row; aspectRatio
                    // gives it the image's height.
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(aspectRatio)
                    )
                }
            }
        }
    }
}

/**
 * Stacks the clipped image, title and optional duration in one clickable column; it invokes
 * onExtrasClicked with item.id.
 */
@Composable
private fun ExtrasItemCard(
    item: DetailsExtrasItem,
    onExtrasClicked: (String) -> Unit,
    aspectRatio: Float,
    imageUrl: String,
    modifier: Modifier = Modifier
) {
    // Clipping before clickable keeps the touch ripple inside the rounded corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { onExtrasClicked(item.id) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // While the image loads, a skeleton fills the same full-width, ratio-sized box, so the
        // card does not change height when the image arrives.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .clip(RoundedCornerShape(8.dp)),
            loading = {
                EpixSkeleton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(aspectRatio)
                )
            },
            contentScale = ContentScale.Crop
        )
        VerticalSpacer8dp()
        // The title is capped at two lines with an ellipsis, so cards in a row differ in height
        // only by title and duration lines, and the Row aligns them to the top.
        Text(
            modifier = Modifier,
            text = item.title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyle(
                color = accent2,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = clanOt,
                lineHeight = 20.sp
            )
        )
        VerticalSpacer8dp()
        // The duration line appears only when duration is non-null; the 8dp spacer above it is
        // drawn either way.
        item.duration?.let {
            Text(
                modifier = Modifier,
                text = it,
                style = TextStyle(
                    color = accent3,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 16.sp
                )
            )
        }
    }
}

@Composable
fun ExtrasTabSkeleton(
    isPhone: Boolean,
    modifier: Modifier = Modifier,
) {
    val column = if (isPhone) 2 else 3
    val aspectRatio = if (isPhone) 4f / 3f else 16f / 9f
    Column(
        modifier = modifier.padding(
            horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding)
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Always draws three rows of column boxes, six on phones and nine otherwise, whatever
        // number of items later loads.
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(column) {
                    EpixSkeleton(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(aspectRatio)
                    )
                }
            }
        }
    }
}
