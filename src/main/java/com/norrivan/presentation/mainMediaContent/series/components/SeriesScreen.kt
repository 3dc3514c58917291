/*
 * Shows the Series tab by connecting SeriesViewModel state and one-shot effects to Compose UI and
 * the navigation callbacks the caller passes in. Lifecycle events go to the view model as actions.
 * On first composition the shared top app bar is set up, and its clicks feed the same action
 * channel. Effects pass through handleEffect to a navigation lambda or a browser intent, while
 * play effects go to HandlePlayEffects. The body switches on network status, overlays the play
 * notice and, when the state asks for it, shows the hard-press menu.
 */
package com.norrivan.presentation.mainMediaContent.series.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentation.R
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.hardPress.components.HardPressScreen
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarActions
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarTitle
import com.norrivan.presentation.mainMediaContent.series.SeriesContract.SeriesAction
import com.norrivan.presentation.mainMediaContent.series.SeriesContract.SeriesEffect
import com.norrivan.presentation.mainMediaContent.series.SeriesViewModel
import com.norrivan.presentation.noInternet.NoInternetScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SeriesScreen(navigateToCollectionDetails: (id: String) -> Unit,
                 navigateToMovieDetails: (movieId: String, playlistId: String,
                                          action: Action, playOnInit: Boolean) -> Unit,
                 navigateToSeriesDetails: (seriesId: String, playlistId: String,
                                           seasonNumber: Int?, episodeNumber: Int?, action: Action) -> Unit,
                 navigateToSearch: () -> Unit,
                 navigateToSettings: () -> Unit,
                 navigateToMyList: () -> Unit,
                 setTopAppBarState: (TopAppBarState) -> Unit,
                 mgmLogos: MgmLogos,
                 modifier: Modifier = Modifier) {
    val viewModel = koinViewModel<SeriesViewModel>()
    // The screen must be hosted in a ComponentActivity. A null or other activity makes this cast
    // throw, and handleEffect needs this instance to launch browser intents.
    val activity = LocalActivity.current as ComponentActivity
    // Collection pauses while the lifecycle is below STARTED, so state updates in the background
    // are not drawn until the screen is visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val playState by viewModel.playState.collectAsStateWithLifecycle()

    // Only resume, pause and destroy reach the view model. Create, start, stop and any other event
    // fall through to the empty branch.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(SeriesAction.OnResume)
            Lifecycle.Event.ON_PAUSE -> viewModel.setAction(SeriesAction.OnPause)
            Lifecycle.Event.ON_DESTROY -> viewModel.setAction(SeriesAction.OnDestroy)
            else -> {}
        }
    }

    // Keyed on Unit, so this runs once when the screen enters composition. The bar state keeps the
    // mgmLogos and lambdas passed at that moment.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState(mgmLogos, viewModel::setAction, navigateToSearch))
    }

    // Each emitted effect is handled once, so navigation is not repeated when the screen
    // recomposes.
    HandleEffects(viewModel.effect) { effect ->
        handleEffect(
            effect = effect,
            navigateToCollectionDetails = navigateToCollectionDetails,
            navigateToMovieDetails = navigateToMovieDetails,
            navigateToSeriesDetails = navigateToSeriesDetails,
            navigateToSettings = navigateToSettings,
            activity = activity
        )
    }

    HandlePlayEffects(viewModel.playEffect, viewModel::setPlayAction)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Any status other than AVAILABLE, not just a confirmed outage, swaps the content for the
        // offline screen.
        if (uiState.networkStatus == NetworkStatus.AVAILABLE) {
            SeriesScreenContent(
                state = uiState,
                setAction = viewModel::setAction
            )
        } else {
            // The top padding keeps the offline screen below the top app bar, since this branch
            // gets a fresh Modifier rather than the caller's modifier.
            NoInternetScreen(
                hasDownloads = uiState.shouldRedirectToDownloads,
                navigateToMyList = navigateToMyList,
                modifier = Modifier
                    .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
            )
        }

        // It is placed after the content inside the Box, so it is drawn on top of whichever branch
        // is shown.
        PlayNoticeContent(playState = playState, setPlayAction = viewModel::setPlayAction)
    }

    // The menu is composed outside the Box. Dismissing it only sends CloseHardPressMenu, and it
    // disappears once the state clears showHardPressMenu.
    if (uiState.showHardPressMenu) {
        HardPressScreen(
            hardPressMenuData = uiState.hardPressMenuData,
            onHardPressMenuActionClicked = { viewModel.setAction(SeriesAction.HardPressMenuOptionClicked(it)) },
            onDismiss = { viewModel.setAction(SeriesAction.CloseHardPressMenu) }
        )
    }
}

/**
 * Turns each view-model effect into exactly one side effect: a navigation call, a browser launch
 * or opening settings.
 */
private fun handleEffect(
    effect: SeriesEffect,
    navigateToCollectionDetails: (String) -> Unit,
    navigateToMovieDetails: (id: String, assetPlayListId: String, action: Action, playOnInit: Boolean) -> Unit,
    navigateToSeriesDetails: (id: String, assetPlayListId: String,
                              seasonNumber: Int?, episodeNumber: Int?, action: Action) -> Unit,
    navigateToSettings: () -> Unit,
    activity: ComponentActivity
) {
    when (effect) {
        is SeriesEffect.NavigateToMovieDetails -> {
            // For example, playOnInit = true gives Action.PLAY with true passed along as well,
            // while false gives Action.NAVIGATE with false.
            val action = if (effect.playOnInit) Action.PLAY else Action.NAVIGATE
            navigateToMovieDetails(
                effect.id,
                effect.playlistId,
                action,
                effect.playOnInit
            )
        }

        is SeriesEffect.NavigateToSeriesDetails -> {
            val action = if (effect.playOnInit) Action.PLAY else Action.NAVIGATE
            // Season and episode are passed as null, so the series opens without a preselected
            // episode. playOnInit reaches this route only through the chosen action.
            navigateToSeriesDetails(
                effect.id,
                effect.playlistId,
                null,
                null,
                action
            )
        }

        is SeriesEffect.NavigateToCollectionDetails -> navigateToCollectionDetails(effect.id)
        is SeriesEffect.NavigateToBrowser -> {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
            try {
                // If no installed app can handle the URL, the exception is swallowed and the click
                // has no visible result.
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
        }

        is SeriesEffect.NavigateToSettings -> navigateToSettings()
    }
}

/**
 * Builds composable slots for the shared top bar, so the bar is drawn by whoever holds the state,
 * not by this screen.
 */
private fun createTopAppBarState(
    mgmLogos: MgmLogos,
    setAction: (SeriesAction) -> Unit,
    navigateToSearch: () -> Unit
): TopAppBarState {
    // Search navigates directly. Settings and the MSO logo are sent to the view model as actions,
    // with the logo click carrying mgmLogos.msoUrl.
    return TopAppBarState(
        title = {
            MainTopAppBarTitle(
                logo = mgmLogos.logo,
                msoLogo = mgmLogos.msoLogo,
                showMsoLogo = mgmLogos.showMsoLogo,
                onMsoLogoClicked = { setAction(SeriesAction.MsoClicked(mgmLogos.msoUrl)) }
            )
        },
        actions = {
            MainTopAppBarActions(
                onSearchClick = navigateToSearch,
                onSettingsClick = { setAction(SeriesAction.SettingsClicked) }
            )
        }
    )
}
