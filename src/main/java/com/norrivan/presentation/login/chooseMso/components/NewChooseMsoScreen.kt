/*
 * Hosts the choose-MSO screen by connecting ChooseMsoViewModel to ChooseMsoScreenContent. State
 * flows from the view model's uiState into the content, while user actions and resume events go
 * back through setAction. One-off effects become calls to the navigation lambdas the caller passes
 * in.
 */
package com.norrivan.presentation.login.chooseMso.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract
import com.norrivan.presentation.login.chooseMso.ChooseMsoViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun NewChooseMsoScreen(
    navigateToAllAvailableOffers: () -> Unit,
    navigateToMsoLoginWebView: (msoName: String, url: String) -> Unit,
    setTopAppbarState: (TopAppBarState) -> Unit,
) {
    TrackScreen(TrackView.CONNECT_PROVIDER.value)
    val model: ChooseMsoViewModel = koinViewModel()
    // Keyed on Unit, so the top bar is set once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState())
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // Sent on every resume, including the first one, so the view model can react each time
            // the screen returns to the foreground.
            Lifecycle.Event.ON_RESUME -> model.setAction(ChooseMsoContract.ChooseMsoAction.OnResume)
            else -> Unit
        }
    }

    // Collection pauses while the lifecycle is below STARTED.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    ChooseMsoScreenContent(
        state = uiState.value,
        setAction = model::setAction,
    )

    // CloseActivity is ignored here, so only the two navigation effects reach the caller.
    HandleEffects(model.effect) { effect ->
        when(effect) {
            is ChooseMsoContract.ChooseMsoEffect.NavigateToAllAvailableOffers -> navigateToAllAvailableOffers()

            is ChooseMsoContract.ChooseMsoEffect.CloseActivity -> Unit

            is ChooseMsoContract.ChooseMsoEffect.NavigateToMso -> navigateToMsoLoginWebView(
                effect.msoName,
                effect.url
            )
        }

    }
}

private fun createTopAppBarState(): TopAppBarState {
    return TopAppBarState(
        ComposableSingletonsNewChooseMsoScreenKt.chooseMsoTitle,
        shouldDisplayNavigationIcon = true
    )
}
