/*
 * Draws the bottom navigation bar from a list of menu items, with a three-colour vertical gradient
 * behind it. While the list is empty it shows five skeleton placeholders. Otherwise each item gets
 * an icon, loaded with Coil, and a one-line label, both in the same colour. An item is highlighted
 * when its name equals selectedItem, and taps go back through onMenuItemSelected, so the caller
 * keeps the selected state and passes it back in.
 */
package com.norrivan.presentation.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark

import coil.compose.AsyncImage

import com.norrivan.domain.model.MenuItem
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent3

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@Composable
fun BottomNavigation(
    menuItems: ImmutableList<MenuItem>,
    selectedItem: String,
    onMenuItemSelected: (MenuItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The gradient is set on the modifier, and containerColor is transparent so that the bar's own
    // surface colour does not paint over it.
    NavigationBar(
        modifier = modifier
            .background(
                Brush.verticalGradient(
                    listOf(
                        colorResource(R.color.bottom_navigation_start_color),
                        colorResource(R.color.bottom_navigation_center_color),
                        colorResource(R.color.bottom_navigation_end_color)
                    )
                )
            ),
            containerColor = Color.Transparent
    ) {
        if (menuItems.isEmpty()) {
            // Placeholder items while the menu is not loaded yet
            Spacer(Modifier.weight(1f))
            // One spacer before the loop and one after each skeleton give six equal weighted gaps,
            // so the five placeholders are spread evenly across the bar.
            repeat(5) {
                NavigationItemSkeleton()
                Spacer(Modifier.weight(1f))
            }
        } else {
            // Matching is plain string equality against item.name, so if no name equals
            // selectedItem, every item is drawn in accent3.
            menuItems.forEach { item ->
                val color = if (selectedItem == item.name) {
                    accent1b
                } else {
                    accent3
                }

                // selected is always false, so NavigationBarItem adds no indicator or selected
                // styling of its own; the only highlight is the colour shared by the icon tint and
                // the label.
                NavigationBarItem(
                    selected = false,
                    onClick = { onMenuItemSelected(item) },
                    icon = {
                        AsyncImage(
                            model = item.image,
                            contentDescription = null,
                            modifier = Modifier.size(dimensionResource(com.norrivan.presentation.R.dimen.bottom_navigation_icon_size)),
                            colorFilter = ColorFilter.tint(color)
                        )
                    },
                    label = {
                        Text(
                            text = item.title,
                            color = color,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                )
            }
        }
    }
}

/**
 * Renders the bar in both light and dark themes, with five sample items and one of them selected.
 */
@PreviewLightDark
@Composable
private fun BottomNavigationPreview() {
    EpixTheme {
        BottomNavigation(
            menuItems = listOf(
                MenuItem("Home", "", "home"),
                MenuItem("Series", "", "series"),
                MenuItem("Movies", "", "movies"),
                MenuItem("Live TV", "", "live-tv"),
                MenuItem("My list", "", "my-list")
            ).toImmutableList(),
            selectedItem = "series",
            onMenuItemSelected = {}
        )
    }
}
