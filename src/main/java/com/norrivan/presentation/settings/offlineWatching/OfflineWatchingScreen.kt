/*
 * Shows the offline watching settings screen by collecting the view model's state and passing it,
 * with the view model's action handler, to the stateless content composable. It sets the parent's
 * top app bar on entry and sends OnResume on each resume.
 */
package com.norrivan.presentation.settings.offlineWatching

import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OfflineWatchingScreen(setTopAppBarState: (TopAppBarState) -> Unit) {
    TrackScreen(TrackView.OFFLINE_VIEWING.value)
    val model: OfflineWatchingViewModel = koinViewModel()
    // Collection pauses while the lifecycle is below STARTED, so updates arriving in the
    // background are not drawn.
    val uiState = model.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the app bar is set once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    // Refresh the offline content each time the screen comes back to the foreground
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> model.setAction(OfflineWatchingContract.OfflineWatchingAction.OnResume)
            else -> Unit
        }
    }
    OfflineWatchingScreenContent(
        state = uiState.value,
        setAction = model::setAction
    )
}

/**
 * The title is resolved inside the composable lambda because stringResource needs a composition.
 */
private fun createTopAppBarState(): TopAppBarState =
    TopAppBarState(
        { Text(stringResource(R.string.offline_watching_settings_subsection)) },
        shouldDisplayNavigationIcon = true
    )
