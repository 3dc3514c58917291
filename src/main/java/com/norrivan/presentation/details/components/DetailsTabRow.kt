/*
 * Shows a details screen's tab strip. While loading, it shows grey placeholder blocks. Otherwise
 * it shows a scrollable Material 3 tab row labelled with each tab's value, a filled bar under the
 * selected tab and a thin divider below. The caller owns the selection: the row only reads
 * currentSelectedTabIndex and reports taps through onTabSelected with the tapped index, so the
 * highlight moves only when the caller passes a new index back.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.HorizontalSpacer12dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background1
import kotlinx.collections.immutable.ImmutableList

@Composable
fun DetailsTabRow(
    isLoading: Boolean,
    tabs: ImmutableList<DetailsTabs>,
    currentSelectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    isDisplayedOnSeriesDetailsPage: Boolean = false,
) {
    // The caller's modifier goes only on this outer column; both the placeholder row and the tab
    // row build their own modifiers.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // In the loading state, tabs, currentSelectedTabIndex, backgroundColor and onTabSelected
        // are all unused, and no divider is drawn.
        if (isLoading) {
            Row(
                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding),
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,

                ) {
                // On a series details page this draws 3 placeholders, otherwise 2. Each is 96 by
                // 32 dp and is followed by a 12 dp spacer, so the last spacer sits after the final
                // block.
                repeat(if (isDisplayedOnSeriesDetailsPage) 3 else 2) {
                    EpixSkeleton(
                        modifier = Modifier
                            .height(32.dp)
                            .width(96.dp)
                    )
                    HorizontalSpacer12dp()
                }
            }
        } else {
            // The container is transparent because backgroundColor is set through the modifier,
            // before the padding, so the colour also fills the horizontal inset. With edgePadding
            // at 0 dp, that dimension resource is the only inset.
            ScrollableTabRow(
                selectedTabIndex = currentSelectedTabIndex,
                modifier = Modifier
                    .wrapContentHeight()
                    .background(backgroundColor)
                    .padding(
                        horizontal = dimensionResource(R.dimen.scrollable_tab_row_horizontal_padding),
                    ),
                containerColor = Color.Transparent,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    if (tabPositions.getOrNull(currentSelectedTabIndex) == null) return@ScrollableTabRow

                    Box(
                        modifier = with(TabRowDefaults) {
                            // The guard above draws no indicator when the index has no tab
                            // position, for example -1 or an index equal to the tab count, so
                            // tabPositions[currentSelectedTabIndex] is never indexed out of range.
                            // The border is as wide as the box is tall, so the bar is filled solid
                            // with the secondary colour.
                            Modifier
                                .tabIndicatorOffset(tabPositions[currentSelectedTabIndex])
                                .height(dimensionResource(R.dimen.tabs_selector_height))
                                .border(
                                    width = dimensionResource(R.dimen.tabs_selector_height),
                                    color = MaterialTheme.colorScheme.secondary,
                                )
                        },
                    )
                },
                divider = {},
            ) {
                // Text size reuses the dimension's dp number as sp, so a 16 dp resource gives
                // 16.sp. The selected label is accent2 and the others are accent3.
                tabs.forEachIndexed { index, tab ->
                    Tab(
                        selected = index == currentSelectedTabIndex,
                        onClick = { onTabSelected(index) },
                        text = {
                            Text(
                                text = tab.value,
                                color = if (currentSelectedTabIndex == index)
                                    accent2 else accent3,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelLarge.copy(
                                    fontSize = dimensionResource(R.dimen.details_tab_text_height).value.sp,
                                ),
                            )
                        },
                    )
                }
            }

            // The tab row's own divider is replaced by an empty lambda, so this full-width line is
            // the only divider.
            HorizontalDivider(
                color = background1
            )
        }
    }
}
