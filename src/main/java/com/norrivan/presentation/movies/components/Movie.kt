/*
 * Draws one movie tile: a clickable image above a title, inside a padded column. The image takes
 * the full width the parent allows, so the grid column sets the tile size. A tap reports this
 * tile's id through onClick. MovieSkeleton repeats the same padding, image ratio and title height,
 * so it can stand in for this tile while content loads.
 */
package com.norrivan.presentation.movies.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable

/**
 * Callers pass in the id and get it back through onClick, so one shared callback can serve every
 * tile in a list.
 */
@Composable
fun Movie(
    id: String,
    image: String,
    title: String,
    onClick: (movieId: String) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(dimensionResource(R.dimen.movie_collection_item_padding)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // BoxWithConstraints exposes maxWidth, the widest size the column allows, and that becomes
        // the image width. With the 16:12 ratio, a 120dp width pairs with a 90dp height.
        BoxWithConstraints {
            // The click lambda is remembered with onClick and id as keys. The same instance is
            // kept across recompositions and rebuilt only when a key changes, so a tile reused for
            // another movie reports the new id.
            MediaImage(
                url = image,
                width = maxWidth,
                modifier = Modifier
                    .throttledClickable(
                        onClick = remember(onClick, id) { { onClick(id) } }
                    ),
                aspectRatio = 16f / 12f
            )
        }
        VerticalSpacer4dp()
        // The minimum height reserves room for the title even when it is short, which keeps the
        // tiles in a row aligned. Text that overflows ends in an ellipsis.
        Text(
            modifier = Modifier
                .defaultMinSize(minHeight = dimensionResource(R.dimen.movies_title_height)),
            text = title,
            color = MaterialTheme.colors.onPrimary,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
            style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.Light)
        )
    }
}

@Composable
private fun MoviePreview() {
    EpixTheme {
        Movie(
            id = "id",
            image = "image",
            title = "title",
            onClick = {},
        )
    }
}
