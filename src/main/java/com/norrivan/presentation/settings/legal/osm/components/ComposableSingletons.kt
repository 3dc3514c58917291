/*
 * Shows OsmScreen in the IDE preview with no-op lambdas for license navigation and top app bar
 * updates.
 */
package com.norrivan.presentation.settings.legal.osm.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun OsmScreenPreview() {
    OsmScreen(navigateToLicenseDetails = { _, _ ->
    }, setTopAppBarState = {
    })
}
