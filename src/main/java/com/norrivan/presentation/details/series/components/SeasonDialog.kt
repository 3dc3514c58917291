/*
 * Shows a full-screen dialog listing series seasons as tappable titles, with the selected season
 * drawn larger and in the accent colour. Tapping a title passes that season's id to
 * onSeasonSelected, and the close button calls onDismiss. Neither callback closes the dialog
 * itself: it stays up until the caller stops composing SeasonsDialog. Gradient overlays fade the
 * list at its top and bottom edges. A preview renders thirty generated seasons.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex

import com.norrivan.domain.model.series.Season
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer40dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * A season is highlighted when its id equals selectedSeasonId. If no id matches, nothing is
 * highlighted; if several seasons share that id, all of them are highlighted.
 */
@Composable
fun SeasonsDialog(
    seasons: ImmutableList<Season>,
    selectedSeasonId: String,
    onSeasonSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The dialog is closed only through the close button
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Children of this Box draw in declaration order, so the two gradient boxes declared after
        // the list are painted over it.
        Box(
            modifier = modifier
                .background(background3.copy(alpha = 0.75f))
                .fillMaxSize(),
        ) {
            // zIndex(1f) keeps the close button above the list and gradients even though they are
            // declared after it, so it stays visible and tappable.
            IconButton(
                onClick = { onDismiss() },
                modifier = Modifier
                    .padding(16.dp)
                    .size(dimensionResource(R.dimen.toolbar_icon_size))
                    .zIndex(1f)
                    .align(Alignment.TopEnd),
                content = {
                    Icon(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = stringResource(R.string.cont_desc_close_icon)
                    )
                }
            )

            // The list fills the whole dialog and scrolls underneath the close button and the
            // gradient overlays.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // These leading and trailing spacers are list items, so they scroll with the
                // content and pad the ends of the list.
                item {
                    VerticalSpacer40dp()
                }
                // For example, in the preview selectedSeasonId is "5", so "Season 5", the sixth
                // row because ids start at 0, uses h5 with accent1b and every other row uses h6
                // with accent2.
                items(seasons) { season ->
                    val textStyle =
                        if (season.id == selectedSeasonId) MaterialTheme.typography.h5 else MaterialTheme.typography.h6
                    val textColor =
                        if (season.id == selectedSeasonId) accent1b else accent2
                    // Each title is kept to a single line and ends in an ellipsis when it is too
                    // long, inset 48dp on each side.
                    TextButton(
                        content = {
                            Text(
                                modifier = Modifier.padding(horizontal = 48.dp),
                                text = season.title,
                                color = textColor,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1,
                                style = textStyle,
                            )
                        },
                        onClick = { onSeasonSelected(season.id) },
                    )
                    // This spacer follows every season, including the last one, before the bottom
                    // padding item.
                    VerticalSpacer16dp()
                }
                item {
                    VerticalSpacer48dp()
                }
            }

            // The top fade goes from opaque background3 to transparent, so rows scrolling up
            // dissolve under the close button area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.genres_dialog_gradient_height))
                    .align(Alignment.TopCenter)
                    .background(Brush.verticalGradient(listOf(background3, background3.copy(alpha = 0f)))),
            )

            // The bottom fade mirrors the top one, going from transparent to opaque toward the
            // bottom edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.genres_dialog_gradient_height))
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(background3.copy(alpha = 0f), background3))),
            )
        }
    }
}

@FormFactorsPreviews
@Composable
private fun SeasonsDialogPreview() {
    // Builds thirty seasons whose id, title and number come from the indices 0 through 29.
    val mockSeasons = mutableListOf<Season>().apply {
        repeat(30) {
            add(Season(id = it.toString(), title = "Season $it", number = it))
        }
    }.toImmutableList()

    EpixTheme {
        // Both callbacks are no-ops here, so tapping a title or the close button in the preview
        // changes nothing.
        SeasonsDialog(
            seasons = mockSeasons,
            selectedSeasonId = "5",
            onDismiss = {},
            onSeasonSelected = {}
        )
    }
}
