/*
 * Renders an AI chat reply as its text followed by recommendation images laid out two per row. The
 * whole block fades to half opacity while the caller's shouldBlur lambda returns true. The result
 * is cast to PopcornContent and its items are split into pairs. Each image gets a click handler
 * that reports the item's type, id, resourceId and a position computed by getItemIndex.
 */
package com.norrivan.presentation.ai.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp

@Composable
fun RecommendationsChatMessage(
    contentRecommendation: PopcornResult,
    shouldBlur: () -> Boolean,
    onRecommendationClick: (
        type: String,
        id: String,
        resourceId: String,
        index: Int
    ) -> Unit,
    modifier: Modifier = Modifier
) {
    // The cast is unchecked, so callers must pass only PopcornContent; any other PopcornResult
    // subtype throws ClassCastException here.
    val content =
        contentRecommendation as PopcornResult.PopcornContent

    Box(
        modifier = modifier.graphicsLayer {
            // shouldBlur is read inside the graphicsLayer block, so a change in the state it reads
            // updates alpha in the layer phase rather than recomposing the Box.
            alpha = if (shouldBlur()) {
                0.5f
            } else {
                1f
            }
        },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PopcornResponseMessage(aiMessageText = content.userMessage)
            VerticalSpacer16dp()
            // Items are grouped into rows of two, so 5 items give rows of sizes 2, 2 and 1, and
            // bigListIndex is the row number.
            content.popcornContentItems.chunked(2)
                .forEachIndexed { bigListIndex, item ->
                    Row(
                        modifier = Modifier
                            .padding(start = 34.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A weighted spacer fills the left half of a one-item row, so the lone
                        // image stays half width and sits in the right column.
                        if (item.size == 1) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                        item.forEachIndexed { smallListIndex, item ->
                            val itemImage = item.imageUrl
                            // weight(1f) splits the row width between the images, and aspectRatio
                            // then derives each height as width × 9/16.
                            val modifier =
                                Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .aspectRatio(16 / 9f)
                            SubcomposeAsyncImage(
                                model = itemImage,
                                contentDescription = null,
                                modifier = modifier.clickable {
                                    onRecommendationClick(item.type, item.id, item.resourceId, getItemIndex(
                                        bigListIndex, smallListIndex
                                    ))
                                },
                                loading = {
                                    Box(modifier = Modifier.fillMaxSize())
                                },
                                contentScale =  ContentScale.FillWidth
                            )
                        }
                    }
                    // The 8dp spacer also follows the last row.
                    VerticalSpacer8dp()
                }
        }
    }
}

// 1-based position of an item in the flattened two-column grid
private fun getItemIndex(bigListIndex: Int, smallListIndex: Int): Int {
    // The multiplier must match the chunk size of 2; for example, row 2, column 1 gives 2*2 + 1 +
    // 1 = 6.
    return bigListIndex * 2 + smallListIndex + 1
}
