/*
 * Draws the open source licenses list as a lazily built column: one heading item, then one
 * clickable entry for each element of state.libraries, showing its name and license preview.
 * Clicks are not handled here. Each one is wrapped in OsmContract.OsmAction.LicenseClicked and
 * passed to setAction, so the caller decides what happens next. Colors come from the theme, and
 * sizes come from dimension resources.
 */
package com.norrivan.presentation.settings.legal.osm.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.legal.osm.OsmContract
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun OsmScreenContent(
    state: OsmContract.OsmState,
    setAction: (OsmContract.OsmAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The background comes before padding in the chain, so the gradient also fills the side and
    // top padding. The contentPadding is applied inside the scroll area, so that vertical space
    // scrolls with the items.
    LazyColumn(
        modifier = modifier
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        background2,
                        background3
                    )
                )
            )
            .padding(
                start = dimensionResource(R.dimen.settings_item_screen_horizontal_padding),
                end = dimensionResource(R.dimen.settings_item_screen_horizontal_padding),
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)
            ),
        contentPadding = PaddingValues(vertical = dimensionResource(R.dimen.osm_screen_content_padding)),
    ) {
        // The heading is an ordinary list item, so it scrolls away with the entries instead of
        // staying pinned.
        item {
            Text(
                text = stringResource(R.string.settings_open_source_licenses),
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Normal)
            )

            VerticalSpacer32dp()
        }

        // Entries are addressed by position with no stable key. When the libraries list is empty,
        // only the heading is shown.
        items(state.libraries.size) { index ->
            Column(
                modifier = Modifier.throttledClickable {
                    // The whole library entry from state is sent, not only its name, so the
                    // handler gets everything the list holds for it.
                    setAction(OsmContract.OsmAction.LicenseClicked(state.libraries[index]))
                },
            ) {
                Text(
                    text = state.libraries[index].name,
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.titleMedium
                )

                VerticalSpacer8dp()

                Text(
                    text = state.libraries[index].licensePreview,
                    color = accent3,
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.fillMaxWidth()
                )

                // This spacer sits inside the clickable Column, so the gap under each entry also
                // counts as part of its tap area.
                VerticalSpacer16dp()
            }
        }
    }
}
