/*
 * Renders the manage-subscription screen by pulling its view model from Koin, collecting UI state
 * with lifecycle awareness and routing every user action back through setAction. On first
 * composition it sets the shared top app bar and resets the loading state. Each resume sends
 * OnResume to the view model. Navigation happens only through one-off effects, which handleEffects
 * maps onto the caller's callbacks.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionDetailsViewModel
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SubscriptionDetailsScreen(
    navigateToChoosePlan: () -> Unit,
    navigateToChangePlan: (reason: String) -> Unit,
    setTopAppbarState: (state: TopAppBarState) -> Unit,
    modifier: Modifier = Modifier
) {
    TrackScreen(viewName = TrackView.MANAGE_SUBSCRIPTION.value)

    val viewModel: SubscriptionDetailsViewModel = koinViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState())
        viewModel.setAction(SubscriptionsContract.SubscriptionDetailsActions.ResetLoadingState)
    }

    // Fires on each ON_RESUME, including when the user comes back to this screen, and ignores
    // every other lifecycle event.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(SubscriptionsContract.SubscriptionDetailsActions.OnResume)
            }

            else -> {}
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        SubscriptionDetailsScreenContent(state = uiState, setAction = viewModel::setAction)

        // Drawn after the content inside the Box, so the dialog sits on top, and only while a
        // message is present.
        uiState.unlinkProviderMessage?.let {
            ChangeProviderDialog(message = it, setAction = viewModel::setAction)
        }
    }

    HandleEffects(viewModel.effect) { effect ->
        handleEffects(effect, navigateToChoosePlan, navigateToChangePlan)
    }
}

private fun handleEffects(
    effect: SubscriptionsContract.SubscriptionDetailsEffect,
    navigateToChoosePlan: () -> Unit,
    navigateToChangePlan: (reason: String) -> Unit
) {
    when (effect) {
        is SubscriptionsContract.SubscriptionDetailsEffect.NavigateToChoosePlanScreen -> {
            navigateToChoosePlan()
        }

        is SubscriptionsContract.SubscriptionDetailsEffect.NavigateToChangePlan -> {
            // A null reason becomes an empty string because the callback takes a non-null String.
            navigateToChangePlan(effect.changePlanNotSupportedReason ?: "")
        }
    }
}

/**
 * The title is a composable lambda, so stringResource is resolved when the app bar composes it.
 */
private fun createTopAppBarState() = TopAppBarState(
    title = { Text(text = stringResource(R.string.manage_subscription)) },
    shouldDisplayNavigationIcon = true
)
