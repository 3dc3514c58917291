package com.norrivan.presentation.settings.legal.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.legal.LegalContract
import com.norrivan.presentation.settings.legal.LegalViewModel
import com.norrivan.presentation.settings.legal.privacy.PrivacyActivity
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

/**
 * Settings legal screen. It reports the screen view, collects the view model's UI state and sets
 * the top bar once. One-off effects go to the navigation callbacks, and the rendered content sends
 * user actions back to the view model.
 */
@Composable
fun LegalScreen(
    navigateToWebView: (String, String) -> Unit,
    navigateToOpenSourceLicenses: () -> Unit,
    navigateToDeleteAccount: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    viewModel: LegalViewModel = koinViewModel<LegalViewModel>(),
) {
    TrackScreen(TrackView.LEGAL.value)
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates pause when the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The cast throws if the hosting activity is not a ComponentActivity. The activity is captured
    // here so handleEffect can start another activity.
    val activity = LocalActivity.current as ComponentActivity

    // Keyed on Unit, so the top bar state is set only when the screen first enters composition,
    // not on each recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    HandleEffects(viewModel.effect) { effect ->
        handleEffect(
            effect = effect,
            navigateToWebView = navigateToWebView,
            navigateToOpenSourceLicenses = navigateToOpenSourceLicenses,
            navigateToDeleteAccount = navigateToDeleteAccount,
            activity = activity,
        )
    }
    LegalScreenContent(
        state = uiState,
        setAction = viewModel::setAction,
    )
}

/**
 * Turns each effect into exactly one action. Web view effects pass url before name, in the order
 * the (String, String) callback takes them.
 */
private fun handleEffect(
    effect: LegalContract.LegalEffect,
    navigateToWebView: (String, String) -> Unit,
    navigateToOpenSourceLicenses: () -> Unit,
    navigateToDeleteAccount: () -> Unit,
    activity: ComponentActivity,
) {
    when (effect) {
        is LegalContract.LegalEffect.NavigateToWebView -> navigateToWebView(effect.url, effect.name)
        is LegalContract.LegalEffect.NavigateToOpenSourceLicenses -> navigateToOpenSourceLicenses()
        is LegalContract.LegalEffect.NavigateToDeleteAccount -> navigateToDeleteAccount()
        is LegalContract.LegalEffect.NavigateToOneTrustEvent -> {
            // Unlike the other effects, this one has no callback. It launches PrivacyActivity
            // directly from the captured activity.
            activity.startActivity(
                Intent(activity.applicationContext, PrivacyActivity::class.java),
            )
        }
    }
}

/**
 * Shows the navigation icon with an empty title composable.
 */
private fun createTopAppBarState() = TopAppBarState(
    shouldDisplayNavigationIcon = true,
    title = {},
)
