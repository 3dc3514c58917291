/*
 * Shows the open-source license list. The screen hands the bundled license asset to an
 * OsmViewModel obtained from Koin, collects its UI state with lifecycle awareness, and passes user
 * actions back through setAction. One-shot effects from the view model go to handleEffect, which
 * turns a license-details request into the navigation callback.
 */
package com.norrivan.presentation.settings.legal.osm.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.legal.osm.OsmContract
import com.norrivan.presentation.settings.legal.osm.OsmViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
internal fun OsmScreen(
    navigateToLicenseDetails: (String, String) -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier
) {
    TrackScreen(viewName = TrackView.OPEN_SOURCE_LICENSES.value)

    val context = LocalContext.current
    // The license list is read from the bundled asset and handed to the view model
    val parameters = remember(context) { { parametersOf(context.assets.open("osm.json")) } }
    // checkNotNull fails early with an IllegalStateException if no ViewModelStoreOwner is in
    // scope, instead of handing Koin a null owner.
    val viewModel = koinViewModel<OsmViewModel>(
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        },
        parameters = parameters
    )

    val state = viewModel.uiState.collectAsStateWithLifecycle().value

    // Keying on Unit sets the top bar only when the screen enters composition, not again on each
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    HandleEffects(viewModel.effect) {
        handleEffect(it, navigateToLicenseDetails)
    }

    OsmScreenContent(
        modifier = modifier,
        state = state,
        setAction = viewModel::setAction
    )
}

private fun handleEffect(
    effect: OsmContract.OsmEffect,
    navigateToLicenseDetails: (String, String) -> Unit
) {
    when (effect) {
        is OsmContract.OsmEffect.NavigateToLicenseDetails -> {
            // The license goes first and the name second; both are Strings, so swapping them would
            // still compile but would pass the wrong values.
            navigateToLicenseDetails(
                effect.library.license,
                effect.library.name
            )
        }
    }
}

/**
 * The title is a composable lambda, so stringResource runs when the bar draws it, not inside this
 * non-composable function.
 */
private fun createTopAppBarState(): TopAppBarState =
    TopAppBarState(
        title = { Text(stringResource(R.string.google_and_osm_licenses)) },
        shouldDisplayNavigationIcon = true
    )

@Composable
private fun OsmScreenPreview() {
    EpixTheme {
        OsmScreen(
            navigateToLicenseDetails = { _, _ -> },
            setTopAppBarState = { }
        )
    }
}
