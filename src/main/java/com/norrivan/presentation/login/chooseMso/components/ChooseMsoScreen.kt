/*
 * Runs the provider-selection step of login. The screen gets its state from a view model injected
 * through Koin, sends user actions back to it, and turns the view model's one-shot effects into
 * navigation or into closing the activity. A system back press and the top-bar back button both
 * send the same BackButtonClicked action with isChoosePlanParent, so the view model alone decides
 * where back leads. Every resume also sends OnResume to the view model.
 */
package com.norrivan.presentation.login.chooseMso.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract
import com.norrivan.presentation.login.chooseMso.ChooseMsoViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.components.StartupTopAppBarLogo
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChooseMsoScreen(
    isChoosePlanParent: Boolean,
    logo: String,
    setTopAppBarState: (TopAppBarState) -> Unit,
    navigateToMsoLoginWebViewRoute: (String, String) -> Unit,
    navigateToChoosePlan: () -> Unit,
) {
    TrackScreen(TrackView.CONNECT_PROVIDER.value)
    // The activity must be a ComponentActivity, because the CloseActivity effect finishes it.
    val activity = LocalActivity.current as ComponentActivity
    val viewModel = koinViewModel<ChooseMsoViewModel>()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so the top bar is set once when the screen enters composition and not on each
    // recomposition. A later change to logo therefore does not reach the bar.
    LaunchedEffect(Unit) {
        setTopAppBarState(
            createTopAppBarState(logo) { viewModel.setAction(ChooseMsoContract.ChooseMsoAction.BackButtonClicked(isChoosePlanParent)) }
        )
    }
    // Always enabled, so a system back press never pops the back stack directly and always goes
    // through the view model.
    BackHandler(true) {
        viewModel.setAction(ChooseMsoContract.ChooseMsoAction.BackButtonClicked(isChoosePlanParent))
    }
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(ChooseMsoContract.ChooseMsoAction.OnResume)
            else -> Unit
        }
    }
    ChooseMsoScreenContent(state, viewModel::setAction)
    HandleEffects(viewModel.effect) { effect ->
        handleEffects(effect, activity, navigateToMsoLoginWebViewRoute, navigateToChoosePlan)
    }
}

/**
 * Maps each of the three effect types to a callback. NavigateToMso passes the provider name first
 * and its URL second.
 */
private fun handleEffects(
    effect: ChooseMsoContract.ChooseMsoEffect,
    activity: ComponentActivity,
    navigateToMsoLoginWebViewRoute: (String, String) -> Unit,
    navigateToChoosePlan: () -> Unit,
) = when (effect) {
    is ChooseMsoContract.ChooseMsoEffect.NavigateToMso -> navigateToMsoLoginWebViewRoute(
        effect.msoName, effect.url
    )
    is ChooseMsoContract.ChooseMsoEffect.NavigateToAllAvailableOffers -> navigateToChoosePlan()
    is ChooseMsoContract.ChooseMsoEffect.CloseActivity -> activity.finish()
}

/**
 * The back arrow is always shown, and pressing it runs the same action as the system back handler.
 */
private fun createTopAppBarState(logo: String, onBack: () -> Unit) = TopAppBarState(
    title = { StartupTopAppBarLogo(logo) },
    shouldDisplayNavigationIcon = true,
    onNavigateBack = { onBack() },
)
