/*
 * Renders a scrollable list of open-source libraries with a short license preview for each, and
 * turns taps into navigation to a license detail view. The screen holds no state of its own: it
 * draws OsmState, reports a tapped row as a LicenseClicked action through setAction, and responds
 * to NavigateToLicenseDetails effects collected by HandleEffects by calling
 * navigateToLicenseDetails. A preview composable supplies sample data with no-op callbacks.
 */
package com.norrivan.presentation.settings.legal.osm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent3

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Composable
fun OsmScreen(
    state: OsmContract.OsmState,
    effect: Flow<OsmContract.OsmEffect>,
    setAction: (OsmContract.OsmAction) -> Unit,
    navigateToLicenseDetails: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on navigateToLicenseDetails, so HandleEffects gets the same lambda instance across
    // recompositions and a new one only when the navigation callback changes.
    val handleEffect: suspend (OsmContract.OsmEffect) -> Unit =
        remember(navigateToLicenseDetails) { { args -> handleEffect(args, navigateToLicenseDetails) } }
    HandleEffects(effects = effect, handleEffect = handleEffect)

    LazyColumn(
        modifier = modifier
            .padding(horizontal = dimensionResource(R.dimen.settings_item_screen_horizontal_padding)),
        contentPadding =
        PaddingValues(vertical = dimensionResource(id = R.dimen.osm_screen_content_padding))
    ) {
        // The description header is a list item, so it scrolls away with the entries instead of
        // staying pinned above them.
        item {
            Text(
                text = stringResource(id = R.string._message_osm_description),
                style = MaterialTheme.typography.subtitle2
            )

            VerticalSpacer16dp()
        }
        // Items are addressed by index with no stable keys, so Compose identifies rows by position
        // in state.libraries.
        items(state.libraries.size) {
            val library = state.libraries[it]

            Column(
                modifier = Modifier.throttledClickable {
                    setAction(OsmContract.OsmAction.LicenseClicked(library))
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = library.name,
                    style = MaterialTheme.typography.h6,
                    color = MaterialTheme.colors.onPrimary
                )

                VerticalSpacer8dp()

                Text(
                    text = library.licensePreview,
                    color = accent3,
                    modifier = Modifier
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.subtitle2,
                )

                VerticalSpacer16dp()
            }
        }
    }
}

/**
 * The two String arguments are positional: the full license text goes first and the library name
 * second, so swapping them would send the name as the license body.
 */
private fun handleEffect(
    args: OsmContract.OsmEffect,
    navigateToLicenseDetails: (String, String) -> Unit
) {
    when (args) {
        is OsmContract.OsmEffect.NavigateToLicenseDetails -> {
            navigateToLicenseDetails(args.library.license, args.library.name)
        }
    }
}

/**
 * Two identical entries show the spacing between rows; the empty effect flow means the preview
 * never navigates.
 */
@Preview
@Composable
private fun OsmScreenPreview() {
    EpixTheme {
        OsmScreen(
            state = OsmContract.OsmState(
                libraries = listOf(
                    OsmContract.Library(
                        name = "Compose Charts",
                        licensePreview = "This is a preview of license",
                        license = "this is the whole license"
                    ),
                    OsmContract.Library(
                        name = "Compose Charts",
                        licensePreview = "This is a preview of license",
                        license = "this is the whole license"
                    )
                )
            ),
            effect = flow { },
            setAction = {},
            navigateToLicenseDetails = { _, _ -> },
        )
    }
}
