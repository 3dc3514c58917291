/*
 * Renders the downloads screen from a state snapshot and reports user intent back only through
 * setAction. Each time the lifecycle resumes it dispatches OnResume. When the state's items map
 * has entries, the screen shows a lazy list with one card per entry, movies and whole series
 * alike, followed by a remove-all button. When the map is empty, it shows an empty state instead.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction
import com.norrivan.presentation.myList.download.DownloadMovieItem
import com.norrivan.presentation.myList.download.DownloadSeriesItem
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsAction as Action
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsState as State
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background1

/**
 * Holds no state of its own: all data comes from state, and every interaction becomes an Action;
 * navigateToHome is used only by the empty state.
 */
@Composable
fun DownloadsScreenContent(
    state: State,
    setAction: (Action) -> Unit,
    isPhone: Boolean,
    navigateToHome: () -> Unit,
    modifier: Modifier = Modifier
) {

    OnLifecycleEvent { _, event ->
        when (event) {
            // The handler reacts only to ON_RESUME, so OnResume is dispatched on every resume; all
            // other lifecycle events fall into the empty branch.
            Lifecycle.Event.ON_RESUME -> {
                setAction(Action.OnResume)
            }
            else -> {}
        }
    }

    // The gradient runs from the theme's primary colour at the top to black at the bottom, behind
    // both the list and the empty state.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.primary,
                        Color.Black,
                    )
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {

        if (state.items.isNotEmpty()) {
            // animateContentSize animates the list's height when rows appear or are removed.
            LazyColumn(
                modifier = Modifier.animateContentSize(),
                contentPadding = PaddingValues(
                    top = 32.dp,
                    bottom = dimensionResource(R.dimen.my_list_fragment_bottom_padding),
                ),
            ) {

                // One row per map entry, with the row index selecting both key and value through
                // elementAt, which relies on the map's keys and values iterating in the same
                // order. The key is the map key's string form, so a row keeps its identity across
                // removals, which animateItem needs. With three entries, the rows take indexes 0
                // to 2 and the footer becomes index 3.
                items(
                    count = state.items.size,
                    key = { index -> state.items.keys.elementAt(index).toString() },
                ) { index ->
                    when (val item = state.items.values.elementAt(index)) {
                        is DownloadMovieItem -> {
                            // A movie entry renders as its own card, and its list index is passed
                            // as position.
                            DownloadItemCard(
                                downloadItemViewModel = item.movie,
                                position = index,
                                setAction = setAction,
                                isPhone = isPhone,
                                modifier = Modifier.animateItem()
                            )
                        }
                        is DownloadSeriesItem -> {
                            // A series entry collapses into one card, and episodesCount becomes 0
                            // when episodes is null. Tapping the card dispatches SeriesClicked
                            // with seriesId, and removing it dispatches DownloadPoster with
                            // seriesId, the first episode's id and the title. An entry of any
                            // other type renders nothing.
                            SeriesDownloadItemCard(
                                seriesTitle = item.seriesTitle,
                                seriesPoster = item.seriesPoster,
                                episodesCount = item.episodes?.size ?: 0,
                                navigateToSeries = {
                                    setAction(Action.SeriesClicked(item.seriesId))
                                },
                                removeSeries = {
                                    setAction(Action.DownloadPoster(
                                        item.seriesId,
                                        item.episodes?.first()?.id ?: "",
                                        item.seriesTitle))
                                },
                                isPhone = isPhone
                            )
                        }
                        else -> Unit
                    }

                }

                // The footer is one extra lazy item after the rows, so the button scrolls with
                // them; it is centred on phones and start-aligned otherwise.
                item {
                    if (state.items.isNotEmpty()) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = if (isPhone) Alignment.CenterHorizontally else Alignment.Start,
                        ) {
                            VerticalSpacer32dp()
                            // The tracked item_count is the number of map entries, so a series
                            // counts once however many episodes it holds; three entries report 3.
                            val buttonText = stringResource(R.string.my_list_downloads_remove_all)
                            // Wraps the click so it is reported to Datadog before the action runs
                            val onRemoveAllClick = trackClick(
                                DownloadsTabTrackAction.REMOVE_ALL.value,
                                mapOf(
                                    "item_details" to mapOf("item_count" to state.items.size)
                                )
                            ) {
                                setAction(Action.RemoveAllItemsClicked)
                            }
                            EpixButton(
                                text = buttonText,
                                modifier = Modifier.padding(horizontal = 16.dp),
                                enabledTextColor = accent2,
                                backgroundColor = background1,
                                startDrawable = R.drawable.ic_remove_from_queue,
                                doOnClick = onRemoveAllClick
                            )
                            VerticalSpacer32dp()
                        }
                    }
                }
            }
        } else {
            // With no entries the list is skipped, and the empty state receives the connectivity
            // flag plus navigateToHome as its browse callback.
            DownloadsEmptyState(
                hasInternetConnection = state.hasInternetConnection,
                onBrowseClicked = navigateToHome
            )
        }
    }
}
