/*
 * Draws one originals collection entry: a 16:6 story-art image across the available width, with a
 * bottom gradient and the title on top of it. Children of the box are drawn in order, so the
 * gradient covers the image and the title covers the gradient. Only the image is clickable. A tap
 * reports the item's id and type to the caller through a throttled click handler.
 */
package com.norrivan.presentation.originals.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun OriginalsItem(
    item: CollectionItem,
    onClick: (String, CollectionItemType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints exposes maxWidth, the incoming width limit, and passes it to the image so
    // its height follows from the ratio; for example, a 360dp width gives a 135dp image.
    BoxWithConstraints(modifier = modifier) {
        MediaImage(
            url = item.images.storyArt.image16By6.xlarge,
            width = maxWidth,
            modifier = Modifier.throttledClickable {
                onClick(item.id, item.type)
            },
            aspectRatio = 16 / 6F
        )

        // The gradient is anchored to the bottom edge and runs from transparent at the top to
        // background3 at the bottom, which darkens the area behind the title.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.originals_text_gradient_height))
                .align(Alignment.BottomStart)
                .background(Brush.verticalGradient(colors = listOf(Color.Transparent, background3)))
        )
        // Drawn last so it sits above the gradient. It uses the same padding dimensions as the
        // placeholder bar in OriginalsItemSkeleton, so the title appears where that bar was.
        Text(
            text = item.title,
            modifier = Modifier.let {
                // There is no top padding; only the bottom padding lifts the text from the box's
                // lower edge.
                it.align(Alignment.BottomStart).padding(
                    start = dimensionResource(id = R.dimen.originals_skeleton_padding_horizontal),
                    top = 0.dp,
                    end = dimensionResource(id = R.dimen.originals_skeleton_padding_horizontal),
                    bottom = dimensionResource(id = R.dimen.originals_skeleton_padding_bottom)
                )
            },
            color = accent2,
            style = MaterialTheme.typography.subtitle1
        )
    }
}
