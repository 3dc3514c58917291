/*
 * Shows the downloads tab by reading state from a shared view model, passing it to the list
 * content, and layering the series episodes screen, two removal dialogs and a resume-or-start-over
 * dialog on top according to state flags. Every user choice becomes a DownloadsAction sent through
 * setAction, and the dialog buttons are wrapped with trackClick so each press is also reported.
 * One-off effects from the view model's effect stream go to handleEffects, which either shows a
 * toast or opens the offline player.
 */
package com.norrivan.presentation.myList.download.components

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.datadog.android.compose.trackClick
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.presentation.R
import com.norrivan.presentation.components.NoticeDialogContent
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsAction
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsEffect
import com.norrivan.presentation.myList.download.DownloadsViewModel
import com.norrivan.presentation.player.offline.OfflinePlayerActivityArgs
import com.norrivan.presentationcommon.getActivity
import com.norrivan.presentationcommon.components.HandleEffects
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import org.koin.androidx.viewmodel.ext.android.viewModel

@Composable
fun DownloadsScreen(
    navigateToHome: () -> Unit,
    modifier: Modifier = Modifier
) {
    TrackScreen(TrackView.DOWNLOADS_TAB.value)

    val context = LocalContext.current
    // activity.viewModel() below needs a ComponentActivity, so the activity found from the context
    // is cast to one.
    val activity: ComponentActivity = context.getActivity() as ComponentActivity
    val configuration = LocalConfiguration.current
    // The same phone flag is given to both the list content and the episodes screen so they pick
    // matching layouts.
    val isPhone = getDeviceType(configuration).isPhone

    // The view model is scoped to the activity so its state is shared across the tabs
    val downloadsViewModel: DownloadsViewModel by activity.viewModel()
    // Collection runs only while the lifecycle is at least started, and reading value here makes
    // the screen recompose on each new state.
    val downloadsViewState = downloadsViewModel.uiState.collectAsStateWithLifecycle().value

    // Keying remember on the view model keeps one lambda across recompositions; trackClick returns
    // a callback that records the click under the given action name and runs that lambda.
    val onConfirmGroupRemoval = trackClick(
        DownloadsTabTrackAction.REMOVE_ALL_MODAL.value,
        onClick = remember(downloadsViewModel) {
            { downloadsViewModel.setAction(DownloadsAction.RemoveAllConfirmed) }
        }
    )

    val onCancelGroupRemoval = trackClick(
        DownloadsTabTrackAction.REMOVE_ALL_CANCEL_MODAL.value,
        onClick = remember(downloadsViewModel) {
            { downloadsViewModel.setAction(DownloadsAction.RemoveAllDialogDismissed) }
        }
    )

    val onConfirmEpisodesGroupRemoval = trackClick(
        DownloadsTabTrackAction.REMOVE_ALL_EPISODES_MODAL.value,
        onClick = remember(downloadsViewModel) {
            { downloadsViewModel.setAction(DownloadsAction.RemoveAllEpisodesConfirmed) }
        }
    )

    val onCancelEpisodesGroupRemoval = trackClick(
        DownloadsTabTrackAction.CANCEL_EPISODES_REMOVAL_MODAL.value,
        onClick = remember(downloadsViewModel) {
            { downloadsViewModel.setAction(DownloadsAction.DismissRemoveAllEpisodesDialog) }
        }
    )

    // The handler is rebuilt only when the context changes, so effects are always handled with the
    // current context.
    HandleEffects(effects = downloadsViewModel.effect, handleEffect = remember(context) {
        { effect ->
            handleEffects(effect = effect, context = context)
        }
    })

    // The caller's modifier goes to the content, not this Box; children declared later are drawn
    // over earlier ones, so the episodes screen and dialogs overlay the list.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        DownloadsScreenContent(
            state = downloadsViewState,
            setAction = downloadsViewModel::setAction,
            isPhone = isPhone,
            navigateToHome = navigateToHome,
            modifier = modifier
        )
        // The episodes screen appears only while a series is selected, with its map handed over as
        // an immutable map.
        downloadsViewState.currentSelectedSeries?.let {
            SeriesEpisodesDownloadScreen(
                episodes = it.toImmutableMap(),
                setAction = downloadsViewModel::setAction,
                isPhone = isPhone
            )
        }

        // The two removal dialogs use separate flags, so each is shown independently of the other.
        if (downloadsViewState.showRemoveAllItemsDialog) {
            RemoveDownloadItemsDialog(
                title = R.string.remove_all_items_dialog_title,
                content = R.string.remove_all_items_dialog_message,
                onConfirm = onConfirmGroupRemoval,
                onDismiss = onCancelGroupRemoval
            )
        }

        if (downloadsViewState.showRemoveAllEpisodesDialog) {
            RemoveDownloadItemsDialog(
                title = R.string.remove_all_episodes_dialog_title,
                content = R.string.remove_all_episodes_dialog_message,
                onConfirm = onConfirmEpisodesGroupRemoval,
                onDismiss = onCancelEpisodesGroupRemoval
            )
        }

        // The dialog stays up while a download item is waiting for the user's choice.
        if (downloadsViewState.resumeWatchingDialog.downloadItemViewModel != null) {
            NoticeDialogContent(
                title = stringResource(id = R.string.play_notice_welcome_back_message),
                description = "",
                actions = listOf(
                    DownloadsViewModel.resumeAction,
                    DownloadsViewModel.startOverAction
                )
                    .toImmutableList(),
                onAction = remember(downloadsViewModel, downloadsViewState) {
                    { action: Action ->
                        downloadsViewModel.setAction(
                            DownloadsAction.PlayContent(
                                downloadsViewState.resumeWatchingDialog.downloadItemViewModel,
                                action == DownloadsViewModel.resumeAction
                            )
                        )
                    }
                },
                onDismiss = remember(downloadsViewModel) {
                    {
                        // Dismissing sends an action rather than hiding the dialog locally,
                        // because visibility comes only from the view model's state.
                        downloadsViewModel.setAction(
                            DownloadsAction.DismissResumeWatchingDialog
                        )
                    }
                }
            )
        }
    }
}

/**
 * Effects are one-shot, so each is acted on once here instead of being kept in state.
 */
private fun handleEffects(effect: DownloadsEffect, context: Context) {
    when (effect) {
        is DownloadsEffect.ShowToast -> {
            // The application context is used for the toast, while the message text is resolved
            // from the effect's string resource id.
            Toast.makeText(
                context.applicationContext,
                context.getString(effect.stringId),
                Toast.LENGTH_SHORT
            ).show()
        }

        is DownloadsEffect.NavigateToPlayer -> {
            // If no activity can be found from the context, the player is not launched and the
            // effect is dropped.
            context.getActivity()
                ?.let {
                    OfflinePlayerActivityArgs(playContent = effect.playContent)
                        .launch(activity = it)
                }
        }
    }
}
