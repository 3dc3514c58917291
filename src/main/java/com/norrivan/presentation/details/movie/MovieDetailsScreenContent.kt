/*
 * Renders the movie details screen as one scrolling list with three parts: a header item, a sticky
 * tab row and the content of the selected tab. The header holds an optional promotional banner and
 * the hero image, with MovieDetailsTab drawn over the image. The state is only read here, and
 * every user input goes out through setAction as a MovieDetailsContract action. The device type
 * picks the layout, the image aspect ratio and which hero image is shown. One LazyListState drives
 * the tab row colour, the jump to the top on a tab change and the scroll reports sent to
 * setAction.
 */
package com.norrivan.presentation.details.movie

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.norrivan.domain.model.BannerWidget
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.MovieDetailsTrackAction
import com.norrivan.presentation.details.components.CastAndCrewTab
import com.norrivan.presentation.details.components.DetailsImage
import com.norrivan.presentation.details.components.DetailsTabRow
import com.norrivan.presentation.details.components.DetailsTabs
import com.norrivan.presentation.details.components.MoreLikeThisTab
import com.norrivan.presentation.details.components.PromotionalBanner
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.actionBarStartColor
import com.norrivan.presentationcommon.theme.background3
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.launch

@Composable
fun MovieDetailsScreenContent(
    state: MovieDetailsContract.MovieDetailsState,
    setAction: (MovieDetailsContract.MovieDetailsAction) -> Unit,
    isUserUsingWifi: () -> Boolean,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    val deviceType = configuration.getDeviceType()
    // Laptops and landscape tablets share the wide layout. Keying on deviceType means this is
    // recomputed only when the device type changes.
    val isLaptopOrTablet = remember(deviceType) {
        deviceType == DeviceTypeInfo.LAPTOP || deviceType == DeviceTypeInfo.TABLET_LANDSCAPE
    }
    val isPhone = remember(deviceType) {
        deviceType == DeviceTypeInfo.PHONE
    }
    // This must match the image chosen at 103: 16:6 with image16By6 on the wide layout, 16:9 with
    // image16By9 otherwise.
    val imageAspectRatio = if (isLaptopOrTablet) (16f / 6f) else (16f / 9f)
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // With derivedStateOf, readers recompose only when the index itself changes, not on every
    // pixel of scroll.
    val firstVisibleItemIndex = remember {
        derivedStateOf {
            lazyListState.firstVisibleItemIndex
        }
    }

    // This is true only at the bottom of a list that can also scroll back. A list too short to
    // scroll has both flags false, so it gives false.
    val isEndOfScreenReached = remember {
        derivedStateOf {
            !lazyListState.canScrollForward && lazyListState.canScrollBackward
        }
    }

    // Index 0 is the header item. Once it scrolls away, the pinned tab row switches from black to
    // actionBarStartColor.
    val backgroundColor = when {
        firstVisibleItemIndex.value > 0 -> actionBarStartColor
        else -> Color.Black
    }

    Column(
        modifier = modifier
    ) {
        Spacer(modifier = Modifier.height(56.dp))
        LazyColumn(
            modifier = Modifier.background(Color.Black),
            state = lazyListState
        ) {
            item {
                Column(
                    modifier = Modifier.background(background3)
                ) {
                    // The banner is shown only for a BannerWidget. It is hidden when its
                    // destination id is "choose_plan" and canPurchaseSubscription is true; with
                    // canPurchaseSubscription false, the same widget is shown.
                    state.widget?.let {
                        if (it is BannerWidget &&
                            !(it.destination.id == "choose_plan" && state.canPurchaseSubscription)
                        ) {
                            PromotionalBanner(
                                isPhone = isPhone,
                                isInLandscape = isLaptopOrTablet,
                                bannerWidget = it,
                                onClick = {
                                    setAction(MovieDetailsContract.MovieDetailsAction.BannerWidgetButtonClicked)
                                },
                                trackClickTargetName = MovieDetailsTrackAction.BANNER_WIDGET.value
                            )
                        }
                    }
                    // The Box stacks MovieDetailsTab on top of the hero image.
                    Box {
                        DetailsImage(
                            aspectRatio = imageAspectRatio,
                            imageSource = if (isLaptopOrTablet) {
                                state.movie.images.hero.image16By6.large
                            } else {
                                state.movie.images.hero.image16By9.large
                            }
                        )

                        MovieDetailsTab(
                            state = state,
                            isPhone = isPhone,
                            isInLandscape = isLaptopOrTablet,
                            isUserUsingWifi = isUserUsingWifi,
                            setAction = setAction
                        )
                    }

                    VerticalSpacer16dp()
                }
            }
            // The sticky header keeps the tab row pinned at the top after the header item scrolls
            // past.
            stickyHeader {
                Box(
                    modifier = Modifier
                        .background(background3)
                        .fillMaxWidth()
                ) {
                    DetailsTabRow(
                        isLoading = state.isLoading,
                        tabs = state.tabs.toImmutableList(),
                        currentSelectedTabIndex = state.currentSelectedTabIndex,
                        onTabSelected = {
                            setAction(MovieDetailsContract.MovieDetailsAction.TabSelected(it))
                            if (firstVisibleItemIndex.value > 0) {
                                // scrollToItem is a suspend function and this callback is not a
                                // coroutine, so it is launched in the remembered scope. The scroll
                                // happens only when the header has left the screen, so the new tab
                                // starts just under the header. At index 0 nothing moves.
                                coroutineScope.launch {
                                    lazyListState.scrollToItem(0)
                                }
                            }
                        },
                        backgroundColor = backgroundColor
                    )
                }
            }
            item {
                // getOrNull handles an index outside tabs, such as an empty tab list. In that case
                // the item draws nothing.
                state.tabs.getOrNull(state.currentSelectedTabIndex)?.let {
                    when (it) {
                        DetailsTabs.CAST_AND_CREW -> {
                            CastAndCrewTab(
                                cast = state.movie.cast.toImmutableList(),
                                crew = state.movie.crew.toImmutableList(),
                                onPersonClicked = {
                                    setAction(MovieDetailsContract.MovieDetailsAction.PersonClicked(it))
                                },
                                isLoading = state.isLoading
                            )
                        }
                        DetailsTabs.MORE_LIKE_THIS -> {
                            MoreLikeThisTab(
                                items = state.moreLikeThisItems.toImmutableList(),
                                isLoading = state.isLoading,
                                onItemClicked = { item, listPosition ->
                                    setAction(
                                        MovieDetailsContract.MovieDetailsAction.MoreLikeThisItemClicked(
                                            recommendationItem = item, position = listPosition
                                        )
                                    )
                                }
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    // This runs on the first composition and again on each change of isLoading. It sends
    // DetailsScreenLoaded with the title only once loading is false. A screen that starts out not
    // loading reports right away.
    LaunchedEffect(key1 = state.isLoading) {
        if (!state.isLoading) {
            setAction(MovieDetailsContract.MovieDetailsAction.DetailsScreenLoaded(state.movie.title))
        }
    }

    // The key is the first visible index only, so a change in isEndOfScreenReached alone does not
    // rerun this effect. The value sent is true once the header has scrolled away (index > 0). At
    // index 0 it is true only if the list is already at its end when the effect runs.
    LaunchedEffect(key1 = firstVisibleItemIndex.value) {
        setAction(
            MovieDetailsContract.MovieDetailsAction.ScreenScrolled(
                isEndOfScreenReached = firstVisibleItemIndex.value > 0 || isEndOfScreenReached.value
            )
        )
    }
}
