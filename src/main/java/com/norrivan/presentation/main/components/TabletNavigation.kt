/*
 * Draws a 72dp-wide, full-height navigation rail of menu entries, centred vertically between two
 * weighted spacers. While the menu list is empty, it shows five skeleton placeholders instead.
 * Each entry loads its icon asynchronously and tints both icon and label by whether its name
 * matches selectedItem. A tap is passed to onMenuItemSelected, and the caller owns the selection
 * state.
 */
package com.norrivan.presentation.main.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.norrivan.domain.model.MenuItem
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background3

import kotlinx.collections.immutable.ImmutableList

@Composable
fun TabletNavigation(
    menuItems: ImmutableList<MenuItem>,
    selectedItem: String,
    onMenuItemSelected: (MenuItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    NavigationRail(
        modifier = modifier
            .width(72.dp)
            .fillMaxHeight(),
        containerColor = background3
    ) {
        // Together with the matching spacer after the items, this takes an equal share of the
        // leftover height, so the items sit in the vertical middle of the rail.
        Spacer(modifier = Modifier.weight(1f))
        // An empty list is never told apart from a loaded but empty menu, so both show skeletons.
        if (menuItems.isEmpty()) {
            // Placeholder items while the menu is loading
            repeat(5) {
                NavigationItemSkeleton()
                VerticalSpacer24dp()
            }
        } else {
            menuItems.forEach { menuItem ->
                val itemColor = if (selectedItem == menuItem.name) {
                    accent1b
                } else {
                    accent3
                }
                // The rail's own selected state stays off for every item, so the highlight comes
                // only from the tint colour.
                NavigationRailItem(
                    selected = false,
                    onClick = { onMenuItemSelected(menuItem) },
                    icon = {
                        AsyncImage(
                            model = menuItem.image,
                            contentDescription = null,
                            modifier = Modifier
                                .size(dimensionResource(id = R.dimen.bottom_navigation_icon_size)),
                            colorFilter = ColorFilter.tint(
                                color = itemColor,
                            )
                        )
                    },
                    label = {
                        Text(
                            text = menuItem.title,
                            color = itemColor,
                            letterSpacing = 0.5.sp,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                )
                VerticalSpacer24dp()
            }
        }
        Spacer(modifier = Modifier.weight(1f))
    }
}
