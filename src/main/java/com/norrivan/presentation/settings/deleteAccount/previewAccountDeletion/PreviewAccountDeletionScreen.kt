/*
 * Shows the account-deletion preview step: it sets the top bar, renders the preview data held in
 * the view model's state, and turns one-shot effects into navigation or an external intent. User
 * actions go back through viewModel::setAction, and the view model answers with effects that
 * handleEffect receives. While the preview data is still null, a skeleton is shown instead.
 */
package com.norrivan.presentation.settings.deleteAccount.previewAccountDeletion

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.deleteAccount.CancelSubscriptionFirst
import com.norrivan.domain.model.deleteAccount.ContinueAccountDeletionResponse
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountEffect
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountViewModel
import com.norrivan.presentation.settings.deleteAccount.components.DeleteAccountScreenSkeleton
import com.norrivan.presentationcommon.components.HandleEffects
import kotlinx.collections.immutable.toImmutableList
import org.koin.androidx.compose.koinViewModel

@Composable
internal fun PreviewAccountDeletionScreen(
    navigateToConfirmationNotice: () -> Unit,
    navigateBack: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    viewModel: DeleteAccountViewModel = koinViewModel(),
) {
    TrackScreen(viewName = TrackView.PREVIEW_ACCOUNT_DELETION.value)
    // The activity is captured during composition so that handleEffect, which is not composable,
    // can read string resources and start intents from it.
    val activity = LocalActivity.current as ComponentActivity
    // Keyed on Unit, so the top bar state is set once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A CancelSubscriptionFirst always supplies its fields. A ContinueAccountDeletionResponse may
    // carry null copy, which makes every content argument null. Any other data type renders
    // nothing.
    when (val data = uiState.previewAccountDeletionData) {
        is CancelSubscriptionFirst -> PreviewAccountDeletionScreenContent(
            setAction = viewModel::setAction,
            title = data.title,
            disclaimer = data.disclaimer,
            primaryAction = data.primaryAction,
            secondaryActions = data.secondaryActions.toImmutableList()
        )
        is ContinueAccountDeletionResponse -> data.accountDeletionCopy.let { copy ->
            PreviewAccountDeletionScreenContent(
                setAction = viewModel::setAction,
                title = copy?.title,
                disclaimer = copy?.disclaimer,
                primaryAction = copy?.primaryAction,
                secondaryActions = copy?.secondaryActions?.toImmutableList(),
            )
        }
        // Null means the preview has not been loaded yet.
        null -> DeleteAccountScreenSkeleton()
        else -> Unit
    }
    HandleEffects(effects = viewModel.effect) { 
            effect -> handleEffect(effect, navigateToConfirmationNotice, navigateBack, activity) 
    }
}

/**
 * Effects other than the three listed are ignored here.
 */
private fun handleEffect(
    effect: DeleteAccountEffect,
    navigateToConfirmationNotice: () -> Unit,
    navigateBack: () -> Unit,
    activity: ComponentActivity,
) {
    when (effect) {
        is DeleteAccountEffect.GetToNextScreen -> navigateToConfirmationNotice()
        is DeleteAccountEffect.CloseDeleteAccountScreen -> navigateBack()
        is DeleteAccountEffect.OpenGooglePlaySubscriptionScreen -> with(activity) {
            val deeplink = getString(R.string.play_store_subscriptions_deeplink)
            val uri = Uri.parse(deeplink)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
            // Runs whether or not the intent started, so the screen closes even when no app can
            // handle the subscriptions link.
            navigateBack()
        }
        else -> Unit
    }
}

private fun createTopAppBarState() = TopAppBarState(
    shouldDisplayNavigationIcon = true
)
