/*
 * Composable screen for activating a TV device that takes its view model from Koin and collects
 * its UI state in a lifecycle-aware way. It sets the top app bar once and reports each resume to
 * the view model as OnResume. When the state flag is set, it shows a success dialog above the
 * content. The dialog sends DismissPopup actions, and effects coming back from the view model are
 * routed to handleEffects, where a DismissPopup effect calls navigateBack.
 */
package com.norrivan.presentation.settings.connectYourTV

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.presentation.R
import com.norrivan.presentation.components.NoticeDialogContent
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceContract.ActivateDeviceAction
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceContract.ActivateDeviceEffect
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import kotlinx.collections.immutable.toImmutableList
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ActivateDeviceScreen(
    navigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    setTopAppbarState: (TopAppBarState) -> Unit
) {
    TrackScreen(TrackView.CONNECT_TV.value)

    val viewModel = koinViewModel<ActivateDeviceViewModel>()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value

    // Keyed on Unit so the bar state is pushed once, when the screen enters composition, and not
    // again on recomposition.
    LaunchedEffect(key1 = Unit) {
        setTopAppbarState(createTopAppBarState())
    }

    // Only ON_RESUME is forwarded, so the view model hears about every return to the foreground;
    // all other lifecycle events are ignored.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(
                    ActivateDeviceAction.OnResume
                )
            }

            else -> {}
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        if (uiState.showActivationSuccessfulPopup) {

            // Both the button and dismissing send DismissPopup, so every way out of the
            // dialog takes the same path.
            NoticeDialogContent(
                title = stringResource(id = R.string.success_activation_description),
                description = stringResource(id = R.string.success_activation_description),
                actions = listOf(
                    Action(
                        text = stringResource(id = com.norrivan.presentationcommon.R.string.dialog_entitlements_positive_button),
                    )
                ).toImmutableList(),
                onAction = {
                    viewModel.setAction(ActivateDeviceAction.DismissPopup)
                },
                onDismiss = {
                    viewModel.setAction(ActivateDeviceAction.DismissPopup)
                },
            )
        }
        // The content is drawn whether or not the dialog shows, and every action it raises goes
        // straight to the view model.
        ActivateDeviceScreenContent(state = uiState, setAction = { viewModel.setAction(it) })
    }

    // Each effect emitted on viewModel.effect is passed to handleEffects together with
    // navigateBack.
    HandleEffects(effects = viewModel.effect) {
        handleEffects(it, navigateBack)
    }
}

private fun handleEffects(
    effect: ActivateDeviceEffect,
    navigateBack: () -> Unit
) {
    // DismissPopup is the only effect case here, so receiving it always closes this screen through
    // navigateBack.
    when (effect) {
        is ActivateDeviceEffect.DismissPopup -> {
            navigateBack()
        }
    }
}

/**
 * The title lambda is empty, so the bar shows only the navigation icon.
 */
private fun createTopAppBarState(): TopAppBarState {
    return TopAppBarState(
        title = {},
        shouldDisplayNavigationIcon = true,
    )
}
