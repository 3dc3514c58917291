/*
 * Renders the movies tab. It gets MoviesViewModel from Koin and forwards lifecycle events to it as
 * actions. It installs the top app bar once and turns one-off effects into navigation or a browser
 * launch. UI state flows back from the view model: it chooses between the content and the
 * no-internet screen, draws the play notice on top, and opens the hard-press menu when flagged.
 * User input returns to the view model only through setAction and setPlayAction. The caller's
 * navigation lambdas are reached through handleEffect or the search button.
 */
package com.norrivan.presentation.mainMediaContent.movies.components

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
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentation.R
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.hardPress.components.HardPressScreen
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarActions
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBarTitle
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesAction
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesEffect
import com.norrivan.presentation.mainMediaContent.movies.MoviesViewModel
import com.norrivan.presentation.noInternet.NoInternetScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MoviesScreen(
    navigateToCollectionDetails: (String) -> Unit,
    navigateToMovieDetails: (String, String, Action, Boolean) -> Unit,
    navigateToSeriesDetails: (String, String, Int?, Int?, Action) -> Unit,
    navigateToSearch: () -> Unit,
    navigateToSettings: () -> Unit,
    navigateToMyList: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    mgmLogos: MgmLogos,
    modifier: Modifier = Modifier
) {
    // The cast fails at runtime if there is no current activity or it is not a ComponentActivity;
    // handleEffect needs it to start the browser intent.
    val activity = LocalActivity.current as ComponentActivity
    val viewModel: MoviesViewModel = koinViewModel()
    // Both flows are collected only while the lifecycle is at least STARTED, and reading value
    // makes the screen recompose on each new state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    val playState = viewModel.playState.collectAsStateWithLifecycle().value
    // Only resume, pause and destroy reach the view model; every other lifecycle event is ignored.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(MoviesAction.OnResume)
            }

            Lifecycle.Event.ON_PAUSE -> {
                viewModel.setAction(MoviesAction.OnPause)
            }

            Lifecycle.Event.ON_DESTROY -> {
                viewModel.setAction(MoviesAction.OnDestroy)
            }

            else -> {}
        }
    }
    // Keyed on Unit, so the bar is built once when the screen enters composition; a later mgmLogos
    // value is not picked up until the screen is composed anew.
    LaunchedEffect(key1 = Unit) {
        setTopAppBarState(
            createTopAppBarState(
                mgmLogos = mgmLogos,
                setAction = viewModel::setAction,
                navigateToSearch = navigateToSearch
            )
        )
    }
    // Effects are one-off events, unlike uiState, so they go through a collector rather than being
    // read as state; activity and the lambdas are handed to handleEffect for each one.
    HandleEffects(
        effects = viewModel.effect,
        handleEffect = {
            handleEffect(
                effect = it,
                activity = activity,
                navigateToCollectionDetails = navigateToCollectionDetails,
                navigateToMovieDetails = navigateToMovieDetails,
                navigateToSeriesDetails = navigateToSeriesDetails,
                navigateToSettings = navigateToSettings
            )
        }
    )
    // Play effects take a separate path and answer the view model through setPlayAction, not
    // setAction.
    HandlePlayEffects(
        effects = viewModel.playEffect,
        setPlayAction = viewModel::setPlayAction
    )
    // Children stack in order, so PlayNoticeContent, declared last, is drawn over whichever screen
    // the branch picks.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Any status other than AVAILABLE shows NoInternetScreen, which offers the my-list route
        // when downloads exist.
        if (uiState.networkStatus == NetworkStatus.AVAILABLE) {
            MoviesScreenContent(state = uiState, setAction = viewModel::setAction)
        } else {
            NoInternetScreen(
                hasDownloads = uiState.shouldRedirectToDownloads,
                navigateToMyList = navigateToMyList,
                modifier = Modifier.padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
            )
        }
        PlayNoticeContent(
            playState = playState,
            setPlayAction = viewModel::setPlayAction
        )
    }
    // Dismissing only sends CloseHardPressMenu; the menu stays on screen until the view model's
    // state turns showHardPressMenu off.
    if (uiState.showHardPressMenu) {
        HardPressScreen(
            hardPressMenuData = uiState.hardPressMenuData,
            onHardPressMenuActionClicked = {
                viewModel.setAction(MoviesAction.HardPressMenuOptionClicked(it))
            },
            onDismiss = {
                viewModel.setAction(MoviesAction.CloseHardPressMenu)
            }
        )
    }
}

/**
 * Maps each MoviesEffect case to exactly one outcome: a browser intent, or one of the navigation
 * lambdas the screen received.
 */
private fun handleEffect(
    effect: MoviesEffect,
    activity: ComponentActivity,
    navigateToCollectionDetails: (String) -> Unit,
    navigateToMovieDetails: (String, String, Action, Boolean) -> Unit,
    navigateToSeriesDetails: (String, String, Int?, Int?, Action) -> Unit,
    navigateToSettings: () -> Unit
) {
    when (effect) {
        is MoviesEffect.NavigateToBrowser -> {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
        }

        is MoviesEffect.NavigateToCollectionDetails -> {
            navigateToCollectionDetails(effect.id)
        }

        is MoviesEffect.NavigateToMovieDetails -> {
            // playOnInit drives two arguments: true gives Action.PLAY and true, false gives
            // Action.NAVIGATE and false.
            navigateToMovieDetails(
                effect.id,
                effect.playlistId,
                if (effect.playOnInit) Action.PLAY else Action.NAVIGATE,
                effect.playOnInit
            )
        }

        is MoviesEffect.NavigateToSeriesDetails -> {
            // Both Int? arguments are always null from this screen; only the Action depends on
            // playOnInit.
            navigateToSeriesDetails(
                effect.id,
                effect.playlistId,
                null,
                null,
                if (effect.playOnInit) Action.PLAY else Action.NAVIGATE
            )
        }

        is MoviesEffect.NavigateToSettings -> {
            navigateToSettings()
        }
    }
}

/**
 * Search calls navigateToSearch directly, but the logo and settings clicks go to the view model as
 * actions, so their navigation comes back later as effects. msoUrl is read when the logo is
 * clicked, from the mgmLogos captured when the bar was built.
 */
private fun createTopAppBarState(
    mgmLogos: MgmLogos,
    setAction: (MoviesAction) -> Unit,
    navigateToSearch: () -> Unit
): TopAppBarState {
    return TopAppBarState(
        title = {
            MainTopAppBarTitle(
                logo = mgmLogos.logo,
                msoLogo = mgmLogos.msoLogo,
                showMsoLogo = mgmLogos.showMsoLogo,
                onMsoLogoClicked = {
                    setAction(MoviesAction.MsoClicked(mgmLogos.msoUrl))
                }
            )
        },
        actions = {
            MainTopAppBarActions(
                onSearchClick = navigateToSearch,
                onSettingsClick = {
                    setAction(MoviesAction.SettingsClicked)
                }
            )
        }
    )
}
