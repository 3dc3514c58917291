/*
 * Shows a full-screen dialog listing the downloaded episodes of one series, grouped under a header
 * per season, with a top bar and a button to remove every episode. The episodes map drives the
 * whole screen: its first episode supplies the series title, each key becomes a season header, and
 * each list entry becomes a DownloadItemCard. No state is held here. Every user action, whether
 * dismissing or removing, is passed out through setAction as a DownloadsContract action for the
 * caller to handle.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction
import com.norrivan.presentation.myList.download.DownloadEpisodeItemViewModel
import com.norrivan.presentation.myList.download.DownloadItemViewModel
import com.norrivan.presentation.myList.download.DownloadsContract
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt

import kotlinx.collections.immutable.ImmutableMap

@Composable
fun SeriesEpisodesDownloadScreen(
    episodes: ImmutableMap<Int?, List<DownloadEpisodeItemViewModel>>,
    setAction: (action: DownloadsContract.DownloadsAction) -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier,
) {
    // The title comes from the first episode of the first season. first() throws if the map is
    // empty or that season's list is empty, so the caller must pass at least one season with at
    // least one episode.
    val seriesTitle = episodes.values.first().first().seriesTitle
    // usePlatformDefaultWidth = false lets the dialog span the full screen width. A back press or
    // outside tap sends the same DismissEpisodesTab action as the close icon.
    Dialog(
        onDismissRequest = { setAction(DownloadsContract.DownloadsAction.DismissEpisodesTab) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Column {
            // A null series title is shown as an empty string.
            SeriesEpisodesDownloadTopAppBar(
                seriesTitle = seriesTitle ?: "",
                onScreenDismissed = {
                    setAction(DownloadsContract.DownloadsAction.DismissEpisodesTab)
                }
            )
            // The caller's modifier applies only to this scrolling body, not to the dialog or the
            // top bar. The gradient is set before verticalScroll, so it stays fixed behind the
            // content while the content scrolls.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(MaterialTheme.colorScheme.primary, Color.Black)
                        )
                    )
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                VerticalSpacer16dp()
                // Only the key is used here, and the episodes are looked up again below. String
                // templating prints a null season key as "Season null".
                episodes.forEach { (seasonNumber, _) ->
                    Text(
                        text = "Season $seasonNumber",
                        modifier = Modifier
                            .padding(
                                horizontal = 16.dp,
                                vertical = 14.dp
                            )
                            .fillMaxWidth(),
                        color = accent5,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = clanOt,
                        lineHeight = 20.sp,
                    )
                    // The index restarts at 0 for each season, so position is the episode's place
                    // within its season. key(item.id) ties each card's composition state to its
                    // episode id, so removing or reordering items does not move state onto a
                    // neighbouring card.
                    episodes[seasonNumber]?.forEachIndexed { index, item ->
                        key(item.id) {
                            // The cast throws ClassCastException at runtime for any element that
                            // is not a DownloadItemViewModel.
                            DownloadItemCard(
                                downloadItemViewModel = item as DownloadItemViewModel,
                                position = index,
                                setAction = setAction,
                                isPhone = isPhone
                            )
                        }
                    }
                }
                VerticalSpacer32dp()
                Row {
                    // trackClick wraps the click so Datadog records the tap under the
                    // REMOVE_ALL_EPISODES target. item_count is the total across all seasons, so
                    // seasons holding 3 and 2 episodes report 5. The wrapped onClick then sends
                    // RemoveAllEpisodesClicked.
                    EpixButton(
                        text = stringResource(id = R.string.remove_all_episodes_button_text),
                        modifier = Modifier.padding(horizontal = if (isPhone) 0.dp else 16.dp),
                        doOnClick = trackClick(
                            targetName = DownloadsTabTrackAction.REMOVE_ALL_EPISODES.value,
                            attributes = mapOf(
                                "item_details" to mapOf(
                                    "item_count" to episodes.values.sumOf { it.size }
                                )
                            ),
                            onClick = {
                                setAction(DownloadsContract.DownloadsAction.RemoveAllEpisodesClicked)
                            }
                        ),
                        enabledTextColor = background1,
                        backgroundColor = accent2,
                        startDrawable = R.drawable.ic_remove_from_queue
                    )
                    // On tablets the weighted spacer takes up the rest of the row, so the button
                    // sits at the start with 16dp padding. On phones the row wraps only the
                    // button, and the parent column centres it.
                    if (!isPhone) Spacer(Modifier.weight(1f))
                }
                VerticalSpacer32dp()
            }
        }
    }
}

/**
 * Top bar holding the series title and a close icon, with fixed colours.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SeriesEpisodesDownloadTopAppBar(
    seriesTitle: String,
    onScreenDismissed: () -> Unit,
    modifier: Modifier = Modifier
) {
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes 80% of the row and is cut to two lines with an ellipsis. The
                // weighted spacer after it pushes the close icon to the end.
                Text(
                    text = seriesTitle,
                    modifier = Modifier.fillMaxWidth(0.8f),
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.weight(1f))
                Icon(
                    painter = painterResource(id = R.drawable.ic_close_gold),
                    contentDescription = null,
                    modifier = Modifier
                        .noRippleEffectClickable {
                            // Calls the same dismiss callback that the screen wires to
                            // DismissEpisodesTab.
                            onScreenDismissed()
                        }
                        .padding(end = 16.dp),
                    tint = accent1b
                )
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .background(background2)
            .shadow(elevation = 10.dp),
        colors = TopAppBarColors(
            containerColor = background2,
            scrolledContainerColor = background2,
            navigationIconContentColor = accent2,
            titleContentColor = accent3,
            actionIconContentColor = accent1b
        ),
    )
}
