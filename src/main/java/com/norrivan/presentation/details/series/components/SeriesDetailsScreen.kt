/*
 * Shows the details screen for one series: a Koin view model built from the given series data
 * supplies state, and this composable draws it and sends user input back. The view model's uiState
 * drives the main content, the network conflict dialog and the top app bar, while playState drives
 * the play notice overlay. Input goes back as actions through setAction or setPlayAction. One-shot
 * effects are collected separately and turned into navigation callbacks, activity launches or
 * toasts by handleEffects. Play effects go to the shared HandlePlayEffects handler instead.
 */
package com.norrivan.presentation.details.series.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.series.SeriesData
import com.norrivan.presentation.R
import com.norrivan.presentation.components.HandlePlayEffects
import com.norrivan.presentation.components.PlayNoticeContent
import com.norrivan.presentation.core.isUserUsingWifi
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.details.detailsTopAppBar.DetailsTopAppBarTitle
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsEffect
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsState
import com.norrivan.presentation.details.series.SeriesDetailsViewModel
import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.getActivity
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.theme.Titillium16REditorialBoldLink
import com.norrivan.presentationcommon.theme.Titillium18SBold
import kotlinx.collections.immutable.persistentMapOf
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Navigation callbacks supplied by the caller, so this screen never touches the navigation graph
 * itself; each takes the target id as a string.
 */
internal typealias NavigateToSeriesDetails = (seriesId: String) -> Unit
internal typealias NavigateToMovieDetails = (movieId: String) -> Unit
/**
 * The search term is nullable, so a search can be opened with no term.
 */
internal typealias NavigateToSearch = (searchTerm: String?) -> Unit
internal typealias NavigateToCollectionDetails = (collectionId: String) -> Unit

@Composable
fun SeriesDetailsScreen(
    seriesData: SeriesData,
    mgmLogos: MgmLogos,
    navigateToHome: () -> Unit,
    navigateToMovieDetails: NavigateToMovieDetails,
    navigateToSeriesDetails: NavigateToSeriesDetails,
    navigateToSearch: NavigateToSearch,
    navigateToCollectionDetails: NavigateToCollectionDetails,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier
) {
    // All series fields are nested under a single "series" attribute key rather than sent as
    // top-level attributes.
    TrackScreen(
        viewName = TrackView.SERIES_DETAILS.value,
        attributes = persistentMapOf(
            "series" to mapOf(
                "id" to seriesData.id,
                "playlist_id" to seriesData.playlistId,
                "should_play_content_on_init" to seriesData.shouldPlayContentOnInit,
                "should_play_trailer_on_init" to seriesData.shouldPlayTrailerOnInit,
                "should_add_to_queue" to seriesData.shouldAddToQueue,
                "episode_number" to seriesData.episodeNumber,
                "season_number" to seriesData.seasonNumber
            )
        )
    )
    val context = LocalContext.current
    // This cast fails at runtime if the context does not resolve to a ComponentActivity. The
    // activity is needed to start the StartupActivity and browser intents and to show toasts.
    val activity = context.getActivity() as ComponentActivity
    // parametersOf passes seriesData to the view model's Koin definition as its constructor input.
    val model = koinViewModel<SeriesDetailsViewModel> {
        parametersOf(seriesData)
    }
    // Reading value during composition makes each new emission recompose the screen; collection
    // pauses while the lifecycle is below STARTED.
    val seriesDetailsState = model.uiState.collectAsStateWithLifecycle().value
    val playState = model.playState.collectAsStateWithLifecycle().value
    // remember without keys keeps one lambda for the whole composition. The Wi-Fi check runs on
    // each call of the lambda, not once at composition.
    val onCheckNetworkIsVpn = remember { { context.isUserUsingWifi() } }
    // Only ON_RESUME is forwarded, so returning to this screen always sends
    // OnResumeSeriesDetailsScreen; other lifecycle events are ignored.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> model.setAction(SeriesDetailsAction.OnResumeSeriesDetailsScreen)
            else -> Unit
        }
    }
    com.norrivan.presentationcommon.components.HandleEffects(model.effect) {
        handleEffects(
            effect = it,
            navigateToCollectionDetails = navigateToCollectionDetails,
            activity = activity,
            navigateToMovieDetails = navigateToMovieDetails,
            navigateToSeriesDetails = navigateToSeriesDetails,
            navigateToSearch = navigateToSearch
        )
    }
    // Play effects come from a separate flow and are handled by shared code, which may call
    // setPlayAction or navigateToHome.
    com.norrivan.presentation.components.HandlePlayEffects(
        effects = model.playEffect,
        setPlayAction = model::setPlayAction,
        navigateToHome = navigateToHome
    )
    // Keyed on the state object, so the top bar is rebuilt each time the state changes and its
    // title and logo stay in step with the content.
    LaunchedEffect(seriesDetailsState) {
        setTopAppBarState(
            createDetailsTopAppBarState(
                state = seriesDetailsState,
                setAction = model::setAction,
                mgmLogos = mgmLogos,
            )
        )
    }
    // Box stacks its children in order. The zIndex of 1f on the play notice and dialog keeps them
    // above the content.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        SeriesDetailsScreenContent(
            state = seriesDetailsState,
            setAction = model::setAction,
            isUserUsingWifi = onCheckNetworkIsVpn
        )

        PlayNoticeContent(
            playState = playState,
            setPlayAction = model::setPlayAction,
            modifier = Modifier.zIndex(1f)
        )
        // The dialog exists only while the flag is set. Every way out of it sends an action, so
        // the view model decides when the flag clears.
        if (seriesDetailsState.showNetworkConflictDialog) {
            NetworkConflictDialog(
                setAction = model::setAction,
                modifier = Modifier.zIndex(1f)
            )
        }
    }
}

/**
 * The title lambda captures the state passed in, which is why the caller rebuilds this on each
 * state change. The MSO logo click sends the URL held in mgmLogos, not one from the screen state.
 */
private fun createDetailsTopAppBarState(
    state: SeriesDetailsState,
    setAction: (SeriesDetailsAction) -> Unit,
    mgmLogos: MgmLogos,
) = TopAppBarState(
    title = {
        DetailsTopAppBarTitle(
            isMediaTitleDisplayed = state.isMediaTitleDisplayed,
            mediaTitle = state.mediaTitle,
            logo = mgmLogos.logo,
            msoLogo = mgmLogos.msoLogo,
            showMsoLogo = mgmLogos.showMsoLogo,
            onMsoLogoClicked = {
                setAction(
                    SeriesDetailsAction.MsoClicked(
                        msoUrl = mgmLogos.msoUrl
                    )
                )
            },
        )
    },
    {},
    true
)

private fun handleEffects(
    effect: SeriesDetailsEffect,
    navigateToCollectionDetails: NavigateToCollectionDetails,
    activity: ComponentActivity,
    navigateToMovieDetails: NavigateToMovieDetails,
    navigateToSeriesDetails: NavigateToSeriesDetails,
    navigateToSearch: NavigateToSearch,
) {
    // Each effect maps to exactly one outcome: a caller navigation callback, a StartupActivity
    // launch, a toast or an external browser intent.
    when (effect) {
        is SeriesDetailsEffect.NavigateToStartupActivity -> {
            val intent = Intent(activity, StartupActivity::class.java)
            // The boolean extra tells StartupActivity to open its plan selection screen. The login
            // branch below differs only in the extra key.
            intent.putExtra("open_choose_plan_screen", true)
            activity.startActivity(intent)
        }

        is SeriesDetailsEffect.NavigateToLogin -> {
            val intent = Intent(activity, StartupActivity::class.java)
            intent.putExtra("open_login_screen_first", true)
            activity.startActivity(intent)
        }

        is SeriesDetailsEffect.NavigateToMovieDetails -> {
            navigateToMovieDetails(
                effect.id
            )
        }

        is SeriesDetailsEffect.NavigateToSeriesDetails -> navigateToSeriesDetails(effect.id)
        is SeriesDetailsEffect.DisplayToast -> Toast.makeText(
            activity,
            effect.message,
            Toast.LENGTH_SHORT
        ).show()

        is SeriesDetailsEffect.NavigateToSearchResultActivity -> navigateToSearch(effect.personName)
        is SeriesDetailsEffect.NavigateToBrowser -> {
            // Uri.parse does not validate the URL. A malformed or unhandled URL surfaces as
            // ActivityNotFoundException when the activity starts, and it is caught below.
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(effect.url)
            )
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
        }

        is SeriesDetailsEffect.NavigateToCollectionDetails -> {
            navigateToCollectionDetails(effect.id)
        }
    }
}

@Composable
private fun NetworkConflictDialog(
    setAction: (SeriesDetailsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each of the three exits sends its own action. Tapping outside sends Dismiss, confirm sends
    // Proceed, and the dismiss button sends AddToQueue, so the view model can tell them apart.
    AlertDialog(
        onDismissRequest = {
            setAction(SeriesDetailsAction.DismissNetworkConflictDialog)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    setAction(SeriesDetailsAction.OnNetworkConflictDialogProceedClicked)
                }
            ) {
                Text(text = stringResource(id = R.string.playback_warning_proceed))
            }
        },
        modifier = modifier,
        dismissButton = {
            TextButton(
                onClick = {
                    setAction(SeriesDetailsAction.OnNetworkConflictDialogAddToQueueClicked)
                }
            ) {
                Text(text = stringResource(id = R.string.playback_warning_add_to_queue))
            }
        },
        title = {
            Text(
                text = stringResource(id = R.string.playback_warning_title),
                style = Titillium18SBold
            )
        },
        text = {
            Text(
                text = stringResource(
                    id = R.string.playback_warning_description
                ),
                style = Titillium16REditorialBoldLink
            )
        }
    )
}
