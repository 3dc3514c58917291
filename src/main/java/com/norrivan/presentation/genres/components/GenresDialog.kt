/*
 * Shows a full-screen dialog that lists genres and highlights the one whose shortName equals
 * selectedGenre. On first composition it scrolls to selectedGenreIndex. Tapping a row reports the
 * item and its position in genres through onGenreSelected. The close button and an outside dismiss
 * request both call onDismiss. Behind a 90% opaque background, the list scrolls under two gradient
 * strips that fade it out at the top and bottom edges.
 */
package com.norrivan.presentation.genres.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Composable
fun GenresDialog(
    genres: ImmutableList<GenreItem>,
    selectedGenre: String,
    selectedGenreIndex: Int?,
    onGenreSelected: (GenreItem, Int) -> Unit,
    onDismiss: () -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier,
) {
    // The state is shared between the LazyColumn and the initial scroll, so the effect below can
    // position the list before the user touches it.
    val scrollState = rememberLazyListState()

    // Keyed on Unit, this runs once when the dialog enters composition, so later changes to
    // selectedGenreIndex do not scroll again. A null index leaves the list at the top. The leading
    // spacer holds list position 0, so index 3 scrolls list position 3 (the genre before it) to
    // the top, with the selected genre just below it.
    LaunchedEffect(Unit) {
        selectedGenreIndex?.let { index ->
            scrollState.scrollToItem(index)
        }
    }

    // Turning off the platform default width lets the content fill the whole screen rather than a
    // centred window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = modifier
                .background(background3.copy(alpha = 0.9f))
                .fillMaxSize(),
        ) {
            // Box draws its children in order, so the list and gradients would cover this button.
            // zIndex(1f) keeps it on top and clickable.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.genre_dialog_exit_icon_padding))
                    .size(dimensionResource(id = R.dimen.toolbar_icon_size))
                    .zIndex(1f)
                    .align(Alignment.TopEnd),
            ) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = null)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = scrollState,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 40dp spacers at both ends let the first and last genres scroll clear of the
                // gradient strips.
                item { VerticalSpacer40dp() }
                // The callback receives this index into genres, not the LazyColumn position, which
                // is shifted by one because of the leading spacer.
                itemsIndexed(genres) { index, item ->
                    val isSelected = item.shortName == selectedGenre
                    // Selection and device size give three sizes: phone unselected is 16sp, tablet
                    // selected is 32sp, and the other two cases (phone selected, tablet
                    // unselected) are 24sp.
                    val fontSize = when {
                        !isSelected && isPhone -> 16.sp
                        isSelected && !isPhone -> 32.sp
                        else -> 24.sp
                    }
                    val style = MaterialTheme.typography.h5.copy(
                        color = if (isSelected) accent1b else accent2,
                        fontSize = fontSize,
                        fontWeight = if (isSelected) FontWeight.Normal else FontWeight.Light,
                    )
                    // The fixed 48dp height keeps every row the same height whatever the font
                    // size. Long titles are cut to one ellipsised line instead of wrapping.
                    TextButton(
                        onClick = { onGenreSelected(item, index) },
                        modifier = Modifier
                            .height(48.dp)
                            .padding(horizontal = if (isPhone) 32.dp else 64.dp),
                    ) {
                        Text(
                            text = item.title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = style,
                        )
                    }
                    // The gap after each row is 8dp on phones and 40dp otherwise, and it scrolls
                    // with the row.
                    if (isPhone) {
                        VerticalSpacer8dp()
                    } else {
                        VerticalSpacer40dp()
                    }
                }
                item { VerticalSpacer40dp() }
            }
            // This strip is declared after the list, so it draws over it. It fades from solid
            // background3 at the top to transparent, so rows dissolve as they pass under the edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(
                        dimensionResource(
                            id = R.dimen.genres_dialog_gradient_height,
                        ),
                    )
                    .align(Alignment.TopCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                background3,
                                background3.copy(alpha = 0f),
                            ),
                        ),
                    ),
            )
            // This is the mirror of the top strip: it runs from transparent to solid background3
            // at the bottom edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(
                        dimensionResource(
                            id = R.dimen.genres_dialog_gradient_height,
                        ),
                    )
                    .align(Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                background3.copy(alpha = 0f),
                                background3,
                            ),
                        ),
                    ),
            )
        }
    }
}

/**
 * Renders the tablet layout with "Action" selected, index 3, which also exercises the initial
 * scroll.
 */
@Preview
@Composable
private fun GenresDialogPreview() = EpixTheme {
    GenresDialog(
        genres = persistentListOf(
            GenreItem("title", "Comedy"),
            GenreItem("title", "Horror"),
            GenreItem("title", "Family"),
            GenreItem("title", "Action"),
            GenreItem("title", "Thriller"),
        ),
        selectedGenre = "Action",
        selectedGenreIndex = 3,
        onGenreSelected = { _, _ -> },
        onDismiss = {},
        isPhone = false,
    )
}
