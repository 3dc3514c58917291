/*
 * Builds the parental controls screen. It records a tracking view, sets the shared top app bar
 * once and renders content from the view model's lifecycle-aware state. It routes effects to
 * navigation: user input goes back through setAction, and CloseFragment calls navigateBack.
 */
package com.norrivan.presentation.settings.parentalControls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ParentalControlsScreen(
    navigateBack: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier,
) {
    TrackScreen(TrackView.PARENTAL_CONTROLS.value)

    val viewModel = koinViewModel<ParentalControlsViewModel>()
    val state = viewModel.uiState.collectAsStateWithLifecycle()

    // Because the key is Unit, the app bar state is pushed once when the screen enters
    // composition, not on each recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    ParentalControlsScreenContent(
        state = state.value as ParentalControlsContract.ParentalControlsState,
        setAction = viewModel::setAction,
        modifier = modifier
    )

    HandleEffects(viewModel.effect) {
        handleEffects(it, navigateBack = navigateBack)
    }
}

private fun handleEffects(
    effect: ParentalControlsContract.ParentalControlsEffects,
    navigateBack: () -> Unit,
) = when (effect) {
    // The when is an exhaustive expression over the sealed effects, so a new effect will not
    // compile until it is handled here.
    ParentalControlsContract.ParentalControlsEffects.CloseFragment -> navigateBack()
}

/**
 * The title is a composable lambda, so its string resource is resolved when the app bar draws it.
 */
private fun createTopAppBarState(): TopAppBarState = TopAppBarState(
    title = { SettingsTopAppBarTitle(stringResource(R.string.settings_parental_controls)) },
    shouldDisplayNavigationIcon = true,
)
