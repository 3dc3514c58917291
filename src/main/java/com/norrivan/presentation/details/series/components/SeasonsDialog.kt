/*
 * Shows a full-screen, semi-transparent dialog that lists seasons as a scrolling column of text
 * buttons and highlights the one whose id equals selectedSeasonId. A lazy list state is created
 * outside the dialog, scrolled once on first composition to the given index, and handed to the
 * column. Tapping a season passes its id and its position in the list to onSeasonSelected, while
 * the close button and any dismiss request both call onDismiss. Gradient bars at the top and
 * bottom fade the list edges into the background, and isPhone switches the padding, spacing and
 * font sizes.
 */
package com.norrivan.presentation.details.series.components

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex

import com.norrivan.domain.model.series.Season
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@Composable
fun SeasonsDialog(
    seasons: ImmutableList<Season>,
    selectedSeasonId: String,
    currentSelectedSeasonIndex: Int?,
    onSeasonSelected: (seasonName: String, seasonIndex: Int) -> Unit,
    onDismiss: () -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier,
) {
    // One remembered state is shared by the scroll effect below and the LazyColumn, so the scroll
    // position survives recomposition.
    val state = rememberLazyListState()
    // Scrolls to the selected season once when the dialog is shown
    LaunchedEffect(
        key1 = Unit,
        block = { currentSelectedSeasonIndex?.let { state.scrollToItem(it) } }
    )
    // Turning off the platform default width lets the fillMaxSize box inside cover the whole
    // screen instead of a narrow centered window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The background is 90% opaque, so the screen behind stays faintly visible.
        Box(
            modifier = modifier
                .background(color = background3.copy(alpha = 0.9f))
                .fillMaxSize()
        ) {
            // zIndex(1f) keeps the close button above the list and both gradient boxes, which are
            // declared later and would otherwise draw over it and take its touches.
            IconButton(
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.season_dialog_exit_icon_padding))
                    .size(size = dimensionResource(id = R.dimen.toolbar_icon_size))
                    .zIndex(1f)
                    .align(alignment = Alignment.TopEnd),
                onClick = onDismiss,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "",
                    tint = accent1b,
                )
            }
            LazyColumn(
                state = state,
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This spacer is lazy item 0, so the season at list position i is lazy item i + 1.
                // For example, scrolling to index 3 puts the season at position 2 at the top.
                item { VerticalSpacer40dp() }
                itemsIndexed(
                    items = seasons
                ) { index, season ->
                    val isSelected = season.id == selectedSeasonId
                    // The 48dp height is the same on every form factor. Only the horizontal
                    // padding changes, from 32dp on phones to 64dp on larger screens.
                    TextButton(
                        modifier = Modifier
                            .height(48.dp)
                            .padding(
                                horizontal = if (isPhone) 32.dp else 64.dp
                            ),
                        onClick = { onSeasonSelected(season.id, index) },
                        content = {
                            Text(
                                text = season.title,
                                style = MaterialTheme.typography.displayMedium.copy(
                                    fontSize = if (!isSelected && isPhone) {
                                        // Three branches cover four cases: an unselected phone
                                        // item gets 16sp, a selected large-screen item gets 32sp,
                                        // and both a selected phone item and an unselected
                                        // large-screen item fall through to 24sp.
                                        16.sp
                                    } else if (isSelected && !isPhone) {
                                        32.sp
                                    } else {
                                        24.sp
                                    },
                                    fontWeight = if (isSelected) {
                                        // Selection is shown by a heavier weight and the accent1b
                                        // color. Unselected items are light weight and accent2.
                                        FontWeight.Normal
                                    } else {
                                        FontWeight.Light
                                    }
                                ),
                                color = if (isSelected) accent1b else accent2,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    )
                    // The gap after each season is 8dp on phones and 40dp otherwise, so larger
                    // screens show far fewer rows at once.
                    if (isPhone) {
                        VerticalSpacer8dp()
                    } else {
                        VerticalSpacer40dp()
                    }
                }
                // This trailing spacer mirrors the leading one, so the first and last seasons can
                // scroll out from under the gradient bars.
                item { VerticalSpacer40dp() }
            }
            // This box is drawn after the list and covers its top edge. It fades from solid
            // background3 to transparent, so rows dissolve as they scroll up.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = dimensionResource(id = R.dimen.genres_dialog_gradient_height))
                    .align(alignment = Alignment.TopCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                background3,
                                background3.copy(alpha = 0f)
                            )
                        )
                    )
            )
            // This is the mirror of the top bar, fading from transparent to solid background3 at
            // the bottom edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = dimensionResource(id = R.dimen.genres_dialog_gradient_height))
                    .align(alignment = Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                background3.copy(alpha = 0f),
                                background3
                            )
                        )
                    )
            )
        }
    }
}

/**
 * The preview builds 30 seasons with ids "0" to "29" and selects id "5". It passes index 0, so the
 * list opens at its top, in the phone layout.
 */
@FormFactorsPreviews
@Composable
private fun SeasonsDialogPreview() {
    EpixTheme {
        SeasonsDialog(
            seasons = List(30) { Season(id = it.toString(), title = "Season $it", number = it) }.toImmutableList(),
            selectedSeasonId = "5",
            currentSelectedSeasonIndex = 0,
            onSeasonSelected = { _, _ -> Unit },
            isPhone = true,
            onDismiss = { Unit },
        )
    }
}
