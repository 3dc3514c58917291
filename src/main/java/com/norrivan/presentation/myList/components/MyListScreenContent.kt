/*
 * Draws a tab row above a horizontal pager, and both read one PagerState, so the pager's current
 * page decides which tab is selected. Tapping a tab launches an animated scroll in the supplied
 * coroutine scope. Each settled page change recomposes this function, and the LaunchedEffect then
 * reports the new index through setAction. The page at MY_LIST's position shows MyListTabScreen,
 * and every other page shows DownloadsScreen.
 */
package com.norrivan.presentation.myList.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.myList.MyListContract.MyListAction
import com.norrivan.presentation.myList.MyListContract.MyListTabs
import com.norrivan.presentation.myList.download.components.DownloadsScreen
import com.norrivan.presentation.myList.myListTab.components.MyListTabScreen
import com.norrivan.presentationcommon.theme.accent3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.collections.immutable.ImmutableList

/**
 * Tab labels come from myListTabs, but the pager gets its page count from pagerState, not from
 * this list.
 */
@Composable
fun MyListScreenContent(
    myListTabs: ImmutableList<String>,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    navigateToHome: () -> Unit,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    setAction: (MyListAction) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = dimensionResource(R.dimen.my_list_fragment_top_padding)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reading currentPage here ties this composition to page changes, so the tab row and the
        // effect below follow swipes as well as taps.
        val selectedTabIndex = pagerState.currentPage

        // The effect is keyed on the index, so it runs once on first composition and again only
        // when the page changes. For example, a swipe from page 0 to 1 sends TabChanged(1) once.
        LaunchedEffect(selectedTabIndex) {
            setAction(MyListAction.TabChanged(pagerState.currentPage))
        }

        // The indicator is a bar of tabs_selector_height under the current tab, filled by a border
        // of the same width in the secondary color.
        TabRow(
            selectedTabIndex = selectedTabIndex,
            modifier = Modifier
                .wrapContentHeight(),
            containerColor = MaterialTheme.colorScheme.primary,
            indicator = { tabPositions ->
                Box(
                    modifier = with(TabRowDefaults) {
                        // tabPositions holds one entry per tab; the pager's current page can briefly
                        // exceed it after the tab list shrinks, so the lookup is clamped to the last tab.
                        Modifier
                            .tabIndicatorOffset(tabPositions[pagerState.currentPage.coerceAtMost(tabPositions.lastIndex)])
                    }
                        .height(dimensionResource(R.dimen.tabs_selector_height))
                        .border(
                            width = dimensionResource(R.dimen.tabs_selector_height),
                            color = MaterialTheme.colorScheme.secondary
                        )
                )
            },
        ) {
            // Each label's list index is used as its page number, so the tab at position i scrolls
            // the pager to page i.
            myListTabs.forEachIndexed { index, tab ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = {
                        coroutineScope.launch {
                            // animateScrollToPage suspends, which is why the click handler
                            // launches it in the scope. The tab selection updates through
                            // currentPage once the pager moves.
                            pagerState.animateScrollToPage(index)
                        }
                    },
                    text = {
                        Text(
                            text = tab,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontSize = dimensionResource(R.dimen.my_list_remove_all_text_font_size).value.sp,
                                lineHeight = dimensionResource(R.dimen.my_list_remove_all_text_line_height).value.sp,
                            ),
                            maxLines = 1
                        )
                    },
                    selectedContentColor = MaterialTheme.colorScheme.onPrimary,
                    unselectedContentColor = accent3
                )
            }
        }

        // index is the page being laid out. It can differ from currentPage while neighboring pages
        // are composed during a swipe.
        HorizontalPager(state = pagerState) { index ->
            if (index == MyListTabs.MY_LIST.position) {
                MyListTabScreen(
                    navigateToHome,
                    navigateToMovieDetails,
                    navigateToSeriesDetails,
                    {
                        // This fourth callback animates to the page the pager is already on, which
                        // snaps a partly scrolled pager back onto that page.
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage)
                        }
                    }
                )
            } else {
                // Any index other than MY_LIST's position lands here, so every non-MY_LIST page
                // shows downloads.
                DownloadsScreen(navigateToHome)
            }
        }
    }
}
