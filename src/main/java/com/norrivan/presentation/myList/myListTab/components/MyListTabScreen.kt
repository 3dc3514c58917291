/*
 * Renders the My List tab by picking a view model scoped to the hosting activity, collecting its
 * UI state with lifecycle awareness, and showing either the list content or a no-internet screen
 * based on network status. One-shot effects from the view model go through a remembered handler
 * that maps them to movie or series detail navigation. Each resume sends a refresh action.
 */
package com.norrivan.presentation.myList.myListTab.components

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.myList.myListTab.MyListTabContract.MyListTabAction
import com.norrivan.presentation.myList.myListTab.MyListTabContract.MyListTabEffect
import com.norrivan.presentation.myList.myListTab.MyListTabViewModel
import com.norrivan.presentation.noInternet.NoInternetScreen
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.getActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

@Composable
fun MyListTabScreen(
    navigateToHome: () -> Unit,
    navigateToMovieDetails: (movieId: String) -> Unit,
    navigateToSeriesDetails: (seriesId: String) -> Unit,
    navigateToDownloads: () -> Unit,
    modifier: Modifier = Modifier
) {
    TrackScreen(TrackView.MY_LIST_TAB.value)
    val context = LocalContext.current
    // The view model comes from the hosting activity, not the composition, so it is shared with
    // anything else scoped to that activity. The cast requires the context to resolve to a
    // ComponentActivity.
    val vm = (context.getActivity() as ComponentActivity).viewModel<MyListTabViewModel>().value
    val uiState by vm.uiState.collectAsStateWithLifecycle()

    // Keyed on both navigation callbacks, so the handler is rebuilt only when either lambda
    // instance changes.
    val effectHandler = remember<suspend (MyListTabEffect) -> Unit>(navigateToMovieDetails, navigateToSeriesDetails) {
        { effect ->
            handleEffects(effect, navigateToMovieDetails, navigateToSeriesDetails)
        }
    }

    com.norrivan.presentationcommon.components.HandleEffects(vm.effect, effectHandler)

    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // Runs on every ON_RESUME, so the list reloads each time the screen returns to the
            // foreground.
            vm.setAction(MyListTabAction.Refresh)
        }
    }

    if (uiState.networkStatus == NetworkStatus.AVAILABLE) {
        MyListTabScreenContent(
            state = uiState,
            setAction = vm::setAction,
            navigateToHome = navigateToHome,
            modifier = modifier
        )
    } else {
        // Any network status other than AVAILABLE lands here.
        NoInternetScreen(
            uiState.shouldRedirectToDownloads,
            navigateToDownloads
        )
    }
}

private fun handleEffects(
    effect: MyListTabEffect,
    navigateToMovieDetails: (movieId: String) -> Unit,
    navigateToSeriesDetails: (seriesId: String) -> Unit
) {
    when (effect) {
        is MyListTabEffect.NavigateToDetails -> {
            // Only MOVIE and SERIES items navigate. Any other item type is ignored.
            when (effect.item.type) {
                CollectionItemType.MOVIE -> navigateToMovieDetails(effect.item.id)
                CollectionItemType.SERIES -> navigateToSeriesDetails(effect.item.id)
                else -> Unit
            }
        }
    }
}
