/*
 * Shows the account-deletion confirmation notice using the preview data held by
 * DeleteAccountViewModel, passing its title, disclaimer and actions to
 * ConfirmationNoticeScreenContent. UI state is collected with lifecycle awareness, so changes
 * redraw the screen. A conflict reason in that state opens an error dialog. One-off effects from
 * the view model are turned into navigation callbacks, and the top bar is set when the screen is
 * first composed.
 */
package com.norrivan.presentation.settings.deleteAccount.confirmationNotice

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.model.deleteAccount.ContinueAccountDeletionResponse
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.darkCharcoal
import kotlinx.collections.immutable.toImmutableList
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ConfirmationNoticeScreen(
    navigateToConfirmDeleteAccount: () -> Unit,
    navigateBack: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    viewModel: DeleteAccountViewModel = koinViewModel(),
) {
    TrackScreen(
        TrackView.CONFIRM_ACCOUNT_DELETION.value,
    )

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembering the method reference per view model keeps the same lambda across recompositions,
    // so the content receives a stable callback.
    val onAction = remember(viewModel) { viewModel::setAction }

    // Requires the preview data to already be a ContinueAccountDeletionResponse, because any other
    // value, null included, makes this cast throw.
    val data = uiState.previewAccountDeletionData as ContinueAccountDeletionResponse
    val confirmationMessage = data.confirmationMessage
    // Each of these fields is null when the response has no confirmation message, and the content
    // receives those nulls as they are.
    val title = confirmationMessage?.title
    val disclaimer = confirmationMessage?.disclaimer
    val primaryAction = confirmationMessage?.primaryAction
    val secondaryAction = confirmationMessage?.secondaryAction

    ConfirmationNoticeScreenContent(
        setAction = onAction,
        title = title,
        disclaimer = disclaimer,
        primaryAction = primaryAction,
        secondaryActions = secondaryAction?.toImmutableList(),
    )

    // The dialog is shown only while the state holds a non-null conflict reason.
    uiState.deleteAccountConflict
        ?.reason
        ?.let { reason ->
            DeleteAccountErrorAlertDialog(
                errorText = reason,
                onDismiss = {
                    viewModel.setAction(DeleteAccountContract.DeleteAccountAction.DismissDeleteAccountConflictPopup)
                },
            )
        }

    HandleEffects(
        effects = viewModel.effect,
        handleEffect = { effect ->
            handleEffect(
                effect = effect,
                navigateToConfirmDeleteAccount = navigateToConfirmDeleteAccount,
                navigateBack = navigateBack,
            )
        },
    )
}

private fun handleEffect(
    effect: DeleteAccountContract.DeleteAccountEffect,
    navigateToConfirmDeleteAccount: () -> Unit,
    navigateBack: () -> Unit,
) {
    when (effect) {
        is DeleteAccountContract.DeleteAccountEffect.ShowConfirmationMailSentScreen -> navigateToConfirmDeleteAccount.invoke()
        is DeleteAccountContract.DeleteAccountEffect.CloseDeleteAccountScreen -> {
            // Two back steps leave both this notice and the destination beneath it.
            navigateBack.invoke()
            navigateBack.invoke()
        }
        // The other effects belong to the preview and confirm screens that share this view model.
        else -> Unit
    }
}

@Composable
private fun DeleteAccountErrorAlertDialog(
    errorText: String,
    onDismiss: () -> Unit,
) {
    // With an empty confirm slot, the cancel button and an outside tap are the only ways to close
    // the dialog, and both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // The platform's own cancel string is used, so it follows the device language.
                Text(
                    text = stringResource(android.R.string.cancel),
                )
            }
        },
        text = {
            Text(
                text = errorText,
                color = accent2,
                style = MaterialTheme.typography.headlineSmall,
            )
        },
        containerColor = darkCharcoal,
    )
}

private fun createTopAppBarState(): TopAppBarState {
    // The title slot is an empty text, so the bar shows only the navigation icon.
    return TopAppBarState(title = { Text("") }, shouldDisplayNavigationIcon = true)
}
