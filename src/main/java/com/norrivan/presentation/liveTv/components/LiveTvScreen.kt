/*
 * Shows the Live TV screen. It gets a view model from Koin and collects its UI state and play
 * state with the lifecycle. It shows either the live content or a no-internet screen, with the
 * play notice always drawn on top. User input goes to the view model as actions. One-off effects
 * come back through its effect flows and become navigation calls or a browser intent. Resume and
 * pause events are forwarded as actions, and the top app bar is set once when the screen enters
 * composition.
 */
package com.norrivan.presentation.liveTv.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.liveTv.LiveTvContract
import com.norrivan.presentation.liveTv.LiveTvViewModel
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarActions
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarTitle
import com.norrivan.presentation.noInternet.NoInternetScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LiveTvScreen(
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateToSearch: () -> Unit,
    navigateToSettings: () -> Unit,
    navigateToMyList: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    mgmLogos: MgmLogos,
    modifier: Modifier = Modifier,
) {
    // The cast throws if the current activity is null or is not a ComponentActivity. The activity
    // is needed later to start browser intents.
    val activity = LocalActivity.current as ComponentActivity
    val viewModel: LiveTvViewModel = koinViewModel()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and
    // reading value makes the screen recompose on each new state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    val playUiState = viewModel.playState.collectAsStateWithLifecycle().value

    // Forward resume and pause events to the view model
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(LiveTvContract.LiveTvAction.OnResume)
            }
            Lifecycle.Event.ON_PAUSE -> {
                viewModel.setAction(LiveTvContract.LiveTvAction.OnPause)
            }
            else -> {}
        }
    }

    // Set TopAppBar state
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs only once per entry into composition, so later changes to
        // mgmLogos or navigateToSearch are not picked up until the screen re-enters.
        setTopAppBarState(createTopAppBarState(mgmLogos, viewModel::setAction, navigateToSearch))
    }

    HandleEffects(viewModel.effect) { effect ->
        handleEffect(effect, activity, navigateToMovieDetails, navigateToSeriesDetails, navigateToSettings)
    }

    HandlePlayEffects(viewModel.playEffect, viewModel::setPlayAction)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Every status other than AVAILABLE, such as a lost connection, falls through to the
        // no-internet screen.
        if (uiState.networkStatus == NetworkStatus.AVAILABLE) {
            LiveTvScreenContent(uiState, viewModel::setAction)
        } else {
            NoInternetScreen(
                uiState.shouldRedirectToDownloads,
                navigateToMyList,
                Modifier.padding(top = dimensionResource(com.norrivan.presentation.R.dimen.general_fragment_top_padding_top_bar)),
            )
        }
        // Because it is declared after the if/else inside the Box, the play notice is drawn over
        // whichever branch is showing.
        PlayNoticeContent(playUiState, viewModel::setPlayAction)
    }
}

/**
 * Turns each effect from the view model into a navigation callback or an external intent, so the
 * view model never holds navigation or Context.
 */
private fun handleEffect(
    effect: LiveTvContract.LiveTvEffect,
    activity: ComponentActivity,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateToSettings: () -> Unit
) {
    when (effect) {
        is LiveTvContract.LiveTvEffect.NavigateToDetails -> {
            // Item types other than MOVIE and SERIES are ignored, so they produce no navigation.
            when (effect.type) {
                CollectionItemType.MOVIE -> navigateToMovieDetails(effect.id)
                CollectionItemType.SERIES -> navigateToSeriesDetails(effect.id)
                else -> Unit
            }
        }
        is LiveTvContract.LiveTvEffect.NavigateToSettings -> navigateToSettings()
        is LiveTvContract.LiveTvEffect.NavigateToBrowser -> {
            // If no installed app can open the URL, the exception is caught and the click does
            // nothing.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)))
            } catch (_: ActivityNotFoundException) {
                Unit
            }
        }
    }
}

private fun createTopAppBarState(
    mgmLogos: MgmLogos,
    setAction: (LiveTvContract.LiveTvAction) -> Unit,
    navigateToSearch: () -> Unit,
): TopAppBarState {
    // The settings click is sent to the view model as an action, which decides what happens next.
    // Search navigates directly, and the MSO click sends mgmLogos.msoUrl with its action.
    return TopAppBarState(
        title = {
            MainTopAppBarTitle(
                logo = mgmLogos.logo,
                msoLogo = mgmLogos.msoLogo,
                showMsoLogo = mgmLogos.showMsoLogo,
                onMsoLogoClicked = { setAction(LiveTvContract.LiveTvAction.MsoClicked(mgmLogos.msoUrl)) }
            )
        },
        actions = {
            MainTopAppBarActions(
                navigateToSearch,
                { setAction(LiveTvContract.LiveTvAction.SettingsClicked) },
            )
        },
    )
}
