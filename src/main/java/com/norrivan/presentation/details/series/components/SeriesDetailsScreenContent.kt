/*
 * Renders the series details screen from a SeriesDetailsState and reports interactions back as
 * SeriesDetailsAction values through setAction. A single LazyColumn holds a hero item (optional
 * promotional banner, hero image with the series tab overlaid), a sticky header with the tab row
 * and, on the episodes and extras tabs, a season label, followed by the items of whichever tab is
 * selected. The list's scroll position picks the header color and drives a ScreenScrolled action.
 * The two season dialogs sit outside the list and are shown from state flags. SeasonsLabel is the
 * private header row whose click opens those dialogs.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.BannerWidget
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.EpisodeTabTrackAction
import com.norrivan.presentation.core.datadogTracking.SeriesDetailsTrackAction
import com.norrivan.presentation.details.components.CastAndCrewTab
import com.norrivan.presentation.details.components.DetailsImage
import com.norrivan.presentation.details.components.DetailsTabRow
import com.norrivan.presentation.details.components.DetailsTabs
import com.norrivan.presentation.details.components.MoreLikeThisTab
import com.norrivan.presentation.details.components.PromotionalBanner
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsState
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.actionBarStartColor
import com.norrivan.presentationcommon.theme.background3
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.launch

/**
 * Stateless apart from the list scroll state and coroutine scope it remembers; every other change
 * must come back in a new state after setAction is handled.
 */
@Composable
fun SeriesDetailsScreenContent(
    state: SeriesDetailsState,
    setAction: (SeriesDetailsAction) -> Unit,
    isUserUsingWifi: () -> Boolean,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    val deviceType = configuration.getDeviceType()
    // Only laptops and landscape tablets count as the wide layout; every other device type,
    // including portrait tablets, gets the 16:9 layout below.
    val isLaptopOrTablet = remember(deviceType) { deviceType == DeviceTypeInfo.LAPTOP || deviceType == DeviceTypeInfo.TABLET_LANDSCAPE }
    // Both phone sizes are treated alike; this flag only picks smaller spacing, the skeleton
    // variants and dialog styling.
    val isPhone = remember(deviceType) { deviceType == DeviceTypeInfo.PHONE || deviceType == DeviceTypeInfo.SMALL_PHONE }

    // The wide layout uses a flatter hero, 8/3 ≈ 2.67 wide per unit of height versus 16/9 ≈ 1.78
    // on other devices.
    val epAspectRatio = if (isLaptopOrTablet) 8f / 3f else 16f / 9f

    // Episodes are stored per season id, so this is null until the selected season's episodes
    // arrive, which the episodes branch treats like an empty list.
    val currentSelectedEpisodes: List<Episode>? = state.episodes[state.selectedSeasonId]
    // A selected id with no matching season yields an empty title, which the episodes label treats
    // as still loading.
    val currentSelectedSeasonTitle = state.seasons.find { it.id == state.selectedSeasonId }?.title.orEmpty()
    val currentSelectedSeasonExtrasTitle = state.extrasSeasons.find { it.id == state.currentSelectedSeasonExtrasId }?.title.orEmpty()

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // derivedStateOf makes readers recompose only when the index changes, not on every pixel of
    // scrolling.
    val firstVisibleItemIndex by remember { derivedStateOf { listState.firstVisibleItemIndex } }
    val isEndOfScreenReached by remember {
        // True only at the bottom of a list that has been scrolled; a list short enough to fit on
        // screen can scroll neither way and gives false.
        derivedStateOf { !listState.canScrollForward && listState.canScrollBackward }
    }

    // The header is black while the hero item is first visible (index 0) and switches to the
    // action bar color once the hero has scrolled out.
    val tabRowColor: Color = if (firstVisibleItemIndex > 0) actionBarStartColor else Color.Black
    // getOrNull turns an out-of-range tab index into null, which both when blocks below render as
    // nothing.
    val tabItemType = state.tabs.getOrNull(state.currentSelectedTabIndex)

    // Keyed on isLoading, so it runs on first composition and on each change, sending
    // DetailsScreenLoaded with the series title whenever loading is false.
    LaunchedEffect(key1 = state.isLoading) {
        if (!state.isLoading) setAction(SeriesDetailsAction.DetailsScreenLoaded(state.series.title))
    }

    // Restarts only when the first visible index changes, so isEndOfScreenReached is sampled at
    // those moments; reaching the end without changing the index sends nothing new.
    LaunchedEffect(firstVisibleItemIndex) {
        setAction(SeriesDetailsAction.ScreenScrolled(firstVisibleItemIndex > 0 || isEndOfScreenReached))
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(56.dp))
            LazyColumn(
                state = listState,
                modifier = Modifier.background(background3)
            ) {
                item {
                    Column(Modifier.background(background3)) { // Dedicated to contain banner and hero image together
                        if (state.widget != null) {
                            (state.widget as? BannerWidget)?.let { bannerWidget ->
                                if (bannerWidget.destination.id != "choose_plan" || !state.hasEntitledUser) {
                                    // The banner is skipped only when it points at "choose_plan"
                                    // and the user is already entitled; widgets that are not
                                    // BannerWidget are never shown.
                                    PromotionalBanner(
                                        isPhone = isPhone,
                                        isInLandscape = isLaptopOrTablet,
                                        bannerWidget = bannerWidget,
                                        onClick = {
                                            setAction(SeriesDetailsAction.BannerWidgetButtonClicked)
                                        },
                                        trackClickTargetName = SeriesDetailsTrackAction.BANNER_WIDGET.value,
                                    )
                                }
                            }
                        }
                        // SeriesDetailsTab is the later child of this Box, so it is drawn over the
                        // hero image rather than below it.
                        Box {
                            // The image variant follows the same device split as the aspect ratio,
                            // 16x6 art for the wide layout and 16x9 otherwise.
                            DetailsImage(
                                imageSource = if (isLaptopOrTablet) state.series.images.hero.image16By6.large else state.series.images.hero.image16By9.large,
                                aspectRatio = epAspectRatio
                            )
                            SeriesDetailsTab(
                                state = state,
                                isPhone = isPhone,
                                isInLandscape = isLaptopOrTablet,
                                setAction = setAction,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        VerticalSpacer16dp()
                    }
                }
                // Pins the tab row and season label to the top of the list once the hero item has
                // scrolled past.
                stickyHeader {
                    Column {
                        // Selecting a tab also jumps the list back to the hero when it is
                        // scrolled, so the new tab's content starts from the top instead of from
                        // the old tab's offset.
                        DetailsTabRow(
                            isLoading = state.isLoading,
                            tabs = state.tabs.toImmutableList(),
                            currentSelectedTabIndex = state.currentSelectedTabIndex,
                            onTabSelected = { tabIndex: Int ->
                                setAction(SeriesDetailsAction.OnTabSelected(tabIndex))
                                if (firstVisibleItemIndex > 0) coroutineScope.launch { listState.scrollToItem(0) }
                            },
                            backgroundColor = tabRowColor,
                            modifier = Modifier.fillMaxWidth(),
                            isDisplayedOnSeriesDetailsPage = true
                        )
                        // Only the episodes and extras tabs have seasons, so only they get a
                        // season label under the tab row.
                        when (tabItemType) {
                            DetailsTabs.EPISODES -> {
                                // trackClick wraps the handler so the season picker click is
                                // recorded under the SEASON_PICKER target before the dialog action
                                // is sent.
                                SeasonsLabel(
                                    currentSelectedSeasonTitle = currentSelectedSeasonTitle,
                                    backgroundColor = tabRowColor,
                                    seasonsSize = state.seasons.size,
                                    onLabelClicked = trackClick(
                                        targetName = EpisodeTabTrackAction.SEASON_PICKER.value,
                                        onClick = { setAction(SeriesDetailsAction.EpisodesSeasonTextClicked) }
                                    ),
                                    isLoading = state.isLoading || currentSelectedSeasonTitle.isEmpty()
                                )
                            }

                            DetailsTabs.DETAILS_EXTRAS -> {
                                // Same label as the episodes tab, but fed from the extras seasons
                                // and sending ExtrasSeasonTextClicked so the extras dialog opens
                                // instead.
                                SeasonsLabel(
                                    currentSelectedSeasonTitle = currentSelectedSeasonExtrasTitle,
                                    backgroundColor = tabRowColor,
                                    seasonsSize = state.extrasSeasons.size,
                                    onLabelClicked = trackClick(
                                        targetName = EpisodeTabTrackAction.SEASON_PICKER.value,
                                        onClick = { setAction(SeriesDetailsAction.ExtrasSeasonTextClicked) }
                                    ),
                                    isLoading = state.isLoading || currentSelectedSeasonTitle.isEmpty()
                                )
                            }

                            else -> Unit
                        }
                    }
                }
                // Each branch appends the selected tab's items after the sticky header; the
                // extras, more-like-this and cast tabs each add a single item.
                when (tabItemType) {
                    DetailsTabs.EPISODES -> {
                        // Either loading flag or a missing or empty episode list shows the
                        // skeleton, so a season with no episodes looks the same as one still
                        // loading.
                        if (currentSelectedEpisodes.isNullOrEmpty() || state.areEpisodesLoading || state.isLoading) {
                            item {
                                EpisodesSkeleton(isPhone = isPhone)
                            }
                        } else {
                            item {
                                VerticalSpacer16dp()
                            }
                            // Items are keyed by episode id, so row state follows the episode
                            // rather than its position; LazyColumn throws if two episodes share an
                            // id.
                            itemsIndexed(
                                items = currentSelectedEpisodes,
                                key = { _: Int, item: Episode -> item.id },
                                itemContent = { index: Int, item: Episode ->
                                    // Download status matches on movieId while the playhead
                                    // matches on id; either is null without a match.
                                    val downloadStatus = state.episodesDownloadStatus.firstOrNull {
                                        it.episodeMovieId == item.movieId
                                    }
                                    val episodePlayhead = state.episodesPlayheads.firstOrNull {
                                        it.playlistId == item.id
                                    }
                                    Column(
                                        Modifier.padding(
                                            horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding)
                                        )
                                    ) {
                                        // Expand state is looked up by list position, so a shorter
                                        // episodesExpandState reads as false. The free tag shows
                                        // only for free episodes when the user lacks entitlement.
                                        EpisodeItem(
                                            episode = item,
                                            shouldShowFreeTag = item.isFree && !state.hasEntitledUser,
                                            isExpanded = state.episodesExpandState.getOrNull(index) ?: false,
                                            setAction = setAction,
                                            onCardClicked = {
                                                setAction(SeriesDetailsAction.EpisodeCardClicked(index))
                                            },
                                            episodePlayhead = episodePlayhead,
                                            isUserUsingWifi = isUserUsingWifi,
                                            episodeDownloadStatus = downloadStatus
                                        )

                                        // Spacing goes only between episodes: with 3 episodes,
                                        // indices 0 and 1 get a spacer and index 2 does not,
                                        // leaving the bottom gap to the item after the list.
                                        if (index + 1 != currentSelectedEpisodes.size) {
                                            if (isPhone) VerticalSpacer16dp() else VerticalSpacer24dp()
                                        }
                                    }
                                }
                            )
                            // Bottom gap after the last episode, 16dp on phones and 24dp
                            // elsewhere, matching the gaps between episodes.
                            item {
                                if (isPhone) VerticalSpacer16dp() else VerticalSpacer24dp()
                            }
                        }
                    }
                    // The whole extras tab is one list item; an empty extras list for the selected
                    // season shows the skeleton instead of an empty tab.
                    DetailsTabs.DETAILS_EXTRAS -> item {
                        Column {
                            VerticalSpacer24dp()
                            // There is no separate loading flag here, so the skeleton stays until
                            // the selected season's extras are non-empty.
                            if (state.currentSelectedSeasonExtras.isEmpty()) {
                                ExtrasTabSkeleton(isPhone)
                            } else {
                                ExtrasTab(
                                    items = state.currentSelectedSeasonExtras.toImmutableList(),
                                    onExtrasClicked = setAction,
                                    isPhone = isPhone
                                )
                            }
                            if (isPhone) VerticalSpacer16dp() else VerticalSpacer24dp()
                        }
                    }
                    // Loading is handled inside MoreLikeThisTab through isLoading; the click
                    // passes the item and its position on to the action.
                    DetailsTabs.MORE_LIKE_THIS -> item {
                        MoreLikeThisTab(
                            items = state.moreLikeThisItems.toImmutableList(),
                            isLoading = state.isLoading,
                            onItemClicked = { item, index ->
                                setAction(SeriesDetailsAction.MoreLikeThisItemClicked(item, index))
                            }
                        )
                    }
                    // Cast and crew come straight from the series, and a person click sends only
                    // the person's name.
                    DetailsTabs.CAST_AND_CREW -> item {
                        CastAndCrewTab(
                            cast = state.series.cast.toImmutableList(),
                            crew = state.series.crew.toImmutableList(),
                            onPersonClicked = {
                                setAction(SeriesDetailsAction.PersonItemClicked(it.name))
                            },
                            isLoading = state.isLoading
                        )
                    }

                    else -> Unit
                }
            }
            // The two dialogs are mutually exclusive here: if both flags are set, only the
            // episodes seasons dialog is shown.
            if (state.showSeasonsDialog) {
                SeasonsDialog(
                    seasons = state.seasons.toImmutableList(),
                    selectedSeasonId = state.selectedSeasonId,
                    currentSelectedSeasonIndex = state.selectedSeasonIndex,
                    onSeasonSelected = { seasonId, selectedSeasonIndex ->
                        setAction(SeriesDetailsAction.SeasonClicked(seasonId, selectedSeasonIndex))
                    },
                    onDismiss = { setAction(SeriesDetailsAction.OnEpisodesSeasonsDialogDismissed) },
                    isPhone = isPhone
                )
            } else if (state.showSeasonsExtrasDialog) {
                // The extras dialog uses the extras season list, id and index and sends its own
                // selection and dismiss actions, so the two season pickers keep separate
                // selections.
                SeasonsDialog(
                    seasons = state.extrasSeasons.toImmutableList(),
                    selectedSeasonId = state.currentSelectedSeasonExtrasId,
                    currentSelectedSeasonIndex = state.currentSelectedSeasonsExtrasIndex,
                    onSeasonSelected = { seasonId, selectedSeasonIndex ->
                        setAction(SeriesDetailsAction.SeasonExtrasClicked(seasonId, selectedSeasonIndex))
                    },
                    onDismiss = { setAction(SeriesDetailsAction.OnExtrasSeasonDialogDismissed) },
                    isPhone = isPhone
                )
            }
        }
    }
}

/**
 * Shows the selected season title with a drop-down arrow, or a fixed-size skeleton while loading;
 * the label opens a picker only when there is more than one season to choose from.
 */
@Composable
private fun SeasonsLabel(
    currentSelectedSeasonTitle: String,
    backgroundColor: Color,
    seasonsSize: Int,
    onLabelClicked: () -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    // While loading, the skeleton branch replaces the row and ignores the passed modifier and
    // background color.
    if (!isLoading) {
        // Modifier order matters: background and click come before the padding, so the colored and
        // clickable area includes it, while height applies inside it, making the row the icon size
        // plus 32dp tall.
        Row(
            modifier = modifier
                .background(backgroundColor)
                .throttledClickable(enabled = seasonsSize > 1) {
                    onLabelClicked()
                }
                .padding(
                    horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding),
                    vertical = 16.dp
                )
                .height(dimensionResource(R.dimen.toolbar_icon_size))
                .zIndex(1f)
                .fillMaxWidth()
                .padding(start = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Long season titles are cut to one line with an ellipsis so the row keeps its fixed
            // height.
            Text(
                text = currentSelectedSeasonTitle,
                style = MaterialTheme.typography.labelMedium,
                color = accent2,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            HorizontalSpacer8dp()
            // The arrow uses the same seasonsSize > 1 rule as the click, so it appears only when
            // tapping does something.
            if (seasonsSize > 1) {
                AsyncImage(
                    modifier = Modifier.size(dimensionResource(R.dimen.toolbar_icon_size)),
                    model = R.drawable.ic_arrow_down,
                    contentDescription = null
                )
            }
        }
    } else {
        // Keeps the same outer padding as the loaded row so the placeholder sits where the title
        // will appear.
        Row(
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding),
                vertical = 16.dp
            ),
            verticalAlignment = Alignment.Top
        ) {
            // Fixed 120 by 30 dp placeholder, independent of the title's eventual width.
            EpixSkeleton(
                Modifier
                    .width(120.dp)
                    .height(30.dp)
            )
        }
    }
}
