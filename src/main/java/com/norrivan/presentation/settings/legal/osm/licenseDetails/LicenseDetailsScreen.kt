/*
 * Shows one library's name above its license text on a vertically scrolling gradient screen. On
 * first composition it also hands the caller a top app bar state with the open-source licenses
 * title and a navigation icon, so the caller owns and draws the bar.
 */
package com.norrivan.presentation.settings.legal.osm.licenseDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun LicenseDetailsScreen(
    license: String,
    library: String,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier,
) {
    val screenScrollState = rememberScrollState()

    // Keyed on Unit, so the bar state is pushed once each time the screen enters composition and
    // is not pushed again when license or library change.
    LaunchedEffect(key1 = Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    // Background and padding come after verticalScroll, so they apply to the scrolled content: the
    // gradient spans the full content height and moves with it, and the padding sits inside the
    // scrollable area.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .verticalScroll(screenScrollState)
            .background(brush = Brush.verticalGradient(listOf(background2, background3)))
            .padding(
                start = dimensionResource(id = R.dimen.settings_item_screen_horizontal_padding),
                top = dimensionResource(id = R.dimen.general_fragment_top_padding_top_bar),
                end = dimensionResource(id = R.dimen.settings_item_screen_horizontal_padding),
                bottom = dimensionResource(id = R.dimen.settings_item_screen_horizontal_padding),
            ),
    ) {
        // The library name is the heading and uses the normal font weight rather than the style's
        // default.
        Text(
            text = library,
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Normal),
        )
        VerticalSpacer32dp()
        Text(
            text = license,
            color = accent3,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}

/**
 * Uses placeholder text and a no-op callback, so no top app bar is shown in the preview.
 */
@Preview
@Composable
private fun LicenseDetailsScreenPreview() {
    EpixTheme {
        LicenseDetailsScreen(
            license = "License",
            library = "Library",
            setTopAppBarState = {},
        )
    }
}

/**
 * The title is a composable lambda, so stringResource runs only when the bar composes it, not
 * inside the LaunchedEffect, which is outside composition.
 */
private fun createTopAppBarState(): TopAppBarState =
    TopAppBarState(
        title = { SettingsTopAppBarTitle(stringResource(id = R.string.settings_open_source_licenses)) },
        shouldDisplayNavigationIcon = true,
    )
