/*
 * Shows the confirmation step of account deletion, fed by the delete-account view model's state
 * and one-shot effects. On entry it logs a screen view and sets a top bar whose back action pops
 * three back-stack entries. The title, disclaimer and CTA text come from the view model's success
 * data. The effect handler either leaves the flow with three pops or opens the Play subscriptions
 * link and then pops once.
 */
package com.norrivan.presentation.settings.deleteAccount.confirmDeleteAccount

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.norrivan.domain.model.deleteAccount.DeleteAccountAction
import com.norrivan.domain.model.deleteAccount.DeleteAccountActionType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountViewModel
import com.norrivan.presentationcommon.components.HandleEffects

import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ConfirmDeleteAccountScreen(
    navigateBack: () -> Unit,
    viewModel: DeleteAccountViewModel = koinViewModel(),
    setTopAppBarState: (topAppBarState: TopAppBarState) -> Unit,
) {

    TrackScreen(viewName = TrackView.RESULT_ACCOUNT_DELETION.value)

    // Keyed on Unit, so the top bar is set once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The cast throws if there is no current activity or the host is not a ComponentActivity.
    val activity: ComponentActivity = LocalActivity.current as ComponentActivity
    // The skeleton shows until success data arrives, so the empty CTA fallback is never
    // clickable.
    ConfirmDeleteAccountScreenContent(
        setAction = viewModel::setAction,
        title = uiState.deleteAccountSuccessData?.title,
        disclaimer = uiState.deleteAccountSuccessData?.disclaimer,
        primaryAction = DeleteAccountAction(
            type = DeleteAccountActionType.CANCEL,
            ctaMessage = uiState.deleteAccountSuccessData?.primaryActionCTA ?: "",
        ),
        isLoaded = uiState.deleteAccountSuccessData != null
    )

    HandleEffects(viewModel.effect, handleEffect = { effect ->
        handleEffect(effect, navigateBack, activity)
    })
}

private fun handleEffect(
    effect: DeleteAccountContract.DeleteAccountEffect,
    navigateBack: () -> Unit,
    activity: Activity
) {
    // Effects other than these two are ignored on this screen.
    when (effect) {
        is DeleteAccountContract.DeleteAccountEffect.CloseDeleteAccountScreen -> {
            // Pops three times, the same count the top bar's back action uses, so both exits land
            // on the same destination.
            repeat(3) { navigateBack() }
        }

        is DeleteAccountContract.DeleteAccountEffect.OpenGooglePlaySubscriptionScreen -> {
            val url: String =
                activity.getString(R.string.play_store_subscriptions_deeplink)

            // Create Intent with ACTION_VIEW
            val uri:Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // Start the intent
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
            // Runs whether or not the intent started, because the catch swallows the
            // missing-handler case.
            navigateBack()
        }

        else -> {}
    }
}

/**
 * The title is an empty Text, so only the navigation icon is visible in the bar.
 */
private fun createTopAppBarState(): TopAppBarState {
    return TopAppBarState(
        title = {
            Text(
                text = ""
            )
        },
        shouldDisplayNavigationIcon = true,
        onNavigateBack = { navController ->
            repeat(3) { navController.popBackStack() }
        }
    )
}
