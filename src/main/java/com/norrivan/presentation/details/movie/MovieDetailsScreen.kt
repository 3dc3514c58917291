/*
 * Renders the movie details screen: it gets a view model from Koin built for the incoming
 * MovieData, collects its UI and play state, and stacks the main content, a play notice overlay
 * and an optional network conflict dialog in a Box. One-off effects from the view model go through
 * handleEffect to navigation lambdas, toasts or activity starts, and play effects go to the shared
 * play effect handler. Each time the UI state changes, a fresh top app bar state is built and
 * passed up to the caller. User input reaches the view model only as actions sent through
 * setAction or setPlayAction.
 */
package com.norrivan.presentation.details.movie

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.movie.MovieData
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.isUserUsingWifi
import com.norrivan.presentation.details.detailsTopAppBar.DetailsTopAppBarTitle
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.DismissNetworkConflictDialog
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.MsoClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.OnNetworkConflictDialogAddToQueueClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.OnNetworkConflictDialogProceedClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsEffect
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsState
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.getActivity
import kotlinx.collections.immutable.persistentMapOf
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun MovieDetailsScreen(
    movieData: MovieData,
    mgmLogos: MgmLogos,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateToSearch: (String) -> Unit,
    navigateToCollectionDetails: (String) -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reports the screen view together with the movie's entry flags, so analytics can tell whether
    // playback, trailer or queueing was requested when the screen opened.
    TrackScreen(
        TrackView.MOVIE_DETAILS.value,
        attributes =
            persistentMapOf(
                "movie" to
                    mapOf(
                        "id" to movieData.id,
                        "playlist_id" to movieData.playlistId,
                        "should_play_content_on_init" to movieData.shouldPlayContentOnInit,
                        "should_play_trailer_on_init" to movieData.shouldPlayTrailerOnInit,
                        "should_add_to_queue" to movieData.shouldAddToQueue,
                    ),
            ),
    )

    val context = LocalContext.current
    // The cast throws if the context's activity is not a ComponentActivity; handleEffect needs
    // this activity to show toasts and start activities.
    val activity = LocalContext.current.getActivity() as ComponentActivity
    // parametersOf passes movieData into the Koin definition, so the view model is created for
    // this particular movie.
    val movieDetailsViewModel: MovieDetailsViewModel = koinViewModel { parametersOf(movieData) }
    // remember keeps one lambda across recompositions, so the content gets a stable function that
    // checks Wi-Fi only when it is called, not a value read once during composition.
    val isUserUsingWifiProvider = remember { { context.isUserUsingWifi() } }
    val state by movieDetailsViewModel.uiState.collectAsStateWithLifecycle()
    val playState by movieDetailsViewModel.playState.collectAsStateWithLifecycle()

    // Keyed on state, so any new state value, such as a changed mediaTitle or
    // isMediaTitleDisplayed, rebuilds the top app bar to match.
    LaunchedEffect(state) {
        setTopAppBarState(createDetailsTopAppBarState(state, mgmLogos, movieDetailsViewModel::setAction))
    }
    com.norrivan.presentationcommon.components.HandleEffects(movieDetailsViewModel.effect) { effect ->
        handleEffect(effect, navigateToCollectionDetails, navigateToMovieDetails, navigateToSeriesDetails, navigateToSearch, activity)
    }
    // Play effects are handled apart from screen effects, and their results go back through
    // setPlayAction rather than setAction.
    com.norrivan.presentation.components.HandlePlayEffects(movieDetailsViewModel.playEffect, movieDetailsViewModel::setPlayAction)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        MovieDetailsScreenContent(
            state = state,
            setAction = movieDetailsViewModel::setAction,
            isUserUsingWifi = isUserUsingWifiProvider,
        )
        // zIndex 1f draws the notice above the content, which keeps the default zIndex of 0.
        PlayNoticeContent(
            playState = playState,
            setPlayAction = movieDetailsViewModel::setPlayAction,
            modifier = Modifier.zIndex(1f),
        )
        // The dialog only shows while the state flag is set; its buttons and dismissal just send
        // actions, so the dialog closes only after the view model clears the flag.
        if (state.showNetworkConflictDialog) {
            NetworkConflictDialog(
                setAction = movieDetailsViewModel::setAction,
                modifier = Modifier.zIndex(1f),
            )
        }
    }
}

/**
 * Turns each effect into exactly one navigation lambda call, toast or activity start, and returns
 * nothing to the view model.
 */
private fun handleEffect(
    effect: MovieDetailsEffect,
    navigateToCollectionDetails: (String) -> Unit,
    navigateToMovieDetails: (String) -> Unit,
    navigateToSeriesDetails: (String) -> Unit,
    navigateToSearch: (String) -> Unit,
    activity: ComponentActivity,
) {
    when (effect) {
        is MovieDetailsEffect.NavigateToSearch -> navigateToSearch(effect.personName)
        is MovieDetailsEffect.NavigateToMovie -> navigateToMovieDetails(effect.id)
        is MovieDetailsEffect.NavigateToSeries -> navigateToSeriesDetails(effect.id)
        is MovieDetailsEffect.DisplayToast -> Toast.makeText(activity, effect.message, Toast.LENGTH_SHORT).show()
        is MovieDetailsEffect.NavigateToLogin ->
            Intent(activity, StartupActivity::class.java)
                .apply { putExtra("open_login_screen_first", true) }
                .let(activity::startActivity)

        // Matched without is, so this effect is a single object; it opens StartupActivity with the
        // choose-plan extra, while NavigateToLogin sets the login extra, and neither branch
        // finishes the current activity.
        MovieDetailsEffect.NavigateToStartupActivity ->
            Intent(activity, StartupActivity::class.java)
                .apply { putExtra("open_choose_plan_screen", true) }
                .let(activity::startActivity)

        is MovieDetailsEffect.NavigateToBrowser -> {
            // Uri.parse does not check the URL, so a URL that no installed app can open throws
            // ActivityNotFoundException at startActivity; the catch keeps the app on this screen
            // instead of crashing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
        }

        is MovieDetailsEffect.NavigateToCollectionDetails -> {
            navigateToCollectionDetails(effect.collectionId)
        }
    }
}

/**
 * Wraps the title composable in a TopAppBarState; because remember sits inside that composable
 * lambda, it runs when the bar composes the title, not when this function is called.
 */
private fun createDetailsTopAppBarState(
    state: MovieDetailsState,
    mgmLogos: MgmLogos,
    setAction: (MovieDetailsAction) -> Unit,
) = TopAppBarState(
    {
        // The click lambda is remembered with setAction and mgmLogos as keys, so it stays the same
        // across recompositions and always sends MsoClicked with the current msoUrl.
        DetailsTopAppBarTitle(
            isMediaTitleDisplayed = state.isMediaTitleDisplayed,
            mediaTitle = state.mediaTitle,
            logo = mgmLogos.logo,
            msoLogo = mgmLogos.msoLogo,
            showMsoLogo = mgmLogos.showMsoLogo,
            onMsoLogoClicked = remember(setAction, mgmLogos) { { setAction(MsoClicked(mgmLogos.msoUrl)) } },
        )
    },
    { },
    true,
)

@Composable
private fun NetworkConflictDialog(
    setAction: (MovieDetailsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tapping outside sends DismissNetworkConflictDialog, the confirm button sends the proceed
    // action and the dismiss button sends the add-to-queue action, so both buttons carry a choice
    // and neither only closes the dialog.
    AlertDialog(
        onDismissRequest = { setAction(DismissNetworkConflictDialog) },
        confirmButton = {
            TextButton(
                onClick = { setAction(OnNetworkConflictDialogProceedClicked) },
            ) { }
        },
        modifier = modifier,
        dismissButton = {
            TextButton(onClick = { setAction(OnNetworkConflictDialogAddToQueueClicked) }) { }
        },
        title = { },
        text = { },
    )
}
