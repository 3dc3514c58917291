/*
 * Runs a multi-step account deletion flow inside the settings area, using its own nested
 * navigation graph with three steps: preview, confirmation notice and final confirmation. Every
 * step reads the same view model state and shows a skeleton until its data arrives, then hands the
 * copy and actions to the shared content composable. Taps go back to the view model as actions,
 * and it answers with effects. handleEffect turns those effects into navigation on the nested or
 * settings controller, or opens the store's subscriptions page. While this screen is shown, the
 * settings toolbar's back button is rewired so it follows the current step.
 */
package com.norrivan.presentation.settings.deleteAccount.components

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norrivan.domain.model.deleteAccount.CancelSubscriptionFirst
import com.norrivan.domain.model.deleteAccount.ContinueAccountDeletionResponse
import com.norrivan.domain.model.deleteAccount.DeleteAccountAction
import com.norrivan.domain.model.deleteAccount.DeleteAccountActionType
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountRoute
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.getActivity
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import kotlinx.collections.immutable.toImmutableList
import org.koin.androidx.compose.koinViewModel

/**
 * settingsNavController is the outer controller that holds this whole screen. The
 * deleteAccountNavController created below only moves between the flow's own steps.
 */
@Composable
fun DeleteAccountScreen(
    settingsNavController: NavController,
    modifier: Modifier = Modifier
) {
    val viewModel: DeleteAccountViewModel = koinViewModel()
    val context = LocalContext.current
    // The cast requires the hosting activity to be an AppCompatActivity. The activity is used to
    // reach the settings toolbar and to start the store intent.
    val activity = context.getActivity() as AppCompatActivity
    val state = viewModel.uiState.collectAsStateWithLifecycle().value

    val deleteAccountNavController = rememberNavController()
    // This is read as state so the DisposableEffect below reruns on every step change, and each
    // new toolbar listener captures the current route.
    val navBackStackEntry = deleteAccountNavController.currentBackStackEntryAsState().value

    Box(
        modifier = modifier
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(background2, background3)
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        NavHost(
            navController = deleteAccountNavController,
            startDestination = DeleteAccountRoute.PREVIEW_ACCOUNT_DELETION.value
        ) {
            composable(route = DeleteAccountRoute.PREVIEW_ACCOUNT_DELETION.value) {
                if (state.previewAccountDeletionData == null) {
                    DeleteAccountScreenSkeleton()
                } else {
                    // The preview arrives in one of two shapes. CancelSubscriptionFirst carries
                    // its copy directly. ContinueAccountDeletionResponse nests it under
                    // accountDeletionCopy, and any missing part is passed on as null. Any other
                    // subtype renders nothing.
                    when (val data = state.previewAccountDeletionData){
                        is CancelSubscriptionFirst ->
                            DeleteAccountScreenContent(
                                action = viewModel::setAction,
                                title = data.title,
                                disclaimer = data.disclaimer,
                                setAction = data.primaryAction,
                                secondaryAction = data.secondaryActions.toImmutableList()
                            )

                        is ContinueAccountDeletionResponse ->
                            DeleteAccountScreenContent(
                                action = viewModel::setAction,
                                title = data.accountDeletionCopy?.title,
                                disclaimer = data.accountDeletionCopy?.disclaimer,
                                setAction = data.accountDeletionCopy?.primaryAction,
                                secondaryAction = data.accountDeletionCopy?.secondaryActions?.toImmutableList()
                            )
                        else -> {}
                    }
                }
            }

            // This step is reached through GetToNextScreen. It only renders when the preview data
            // is a ContinueAccountDeletionResponse. Non-null data of another type leaves the page
            // blank instead of showing the skeleton.
            composable(route = DeleteAccountRoute.CONFIRMATION_NOTICE.value) {
                if (state.previewAccountDeletionData == null) {
                    DeleteAccountScreenSkeleton()
                } else {
                    (state.previewAccountDeletionData as? ContinueAccountDeletionResponse)?.let { data ->
                        val confirmationMessage = data.confirmationMessage
                        DeleteAccountScreenContent(
                            action = viewModel::setAction,
                            title = confirmationMessage?.title,
                            disclaimer = confirmationMessage?.disclaimer,
                            setAction = confirmationMessage?.primaryAction,
                            secondaryAction = confirmationMessage?.secondaryAction?.toImmutableList()
                        )
                    }
                }
            }

            // This step waits on deleteAccountSuccessData, not on the preview data, so it shows
            // the skeleton until the deletion result is in state.
            composable(route = DeleteAccountRoute.CONFIRM_ACCOUNT_DELETION.value) {
                if (state.deleteAccountSuccessData == null) {
                    DeleteAccountScreenSkeleton()
                } else {
                    // A missing primaryActionCTA becomes an empty button label rather than null.
                    val data = state.deleteAccountSuccessData
                    // For confirm delete screen we will have only close as action
                    val primaryAction = DeleteAccountAction(
                        type = DeleteAccountActionType.CANCEL,
                        ctaMessage = data.primaryActionCTA.orEmpty()
                    )

                    DeleteAccountScreenContent(
                        action = viewModel::setAction,
                        title = data.title,
                        disclaimer = data.disclaimer,
                        setAction = primaryAction,
                        secondaryAction = null
                    )
                }
            }
        }

        // The dialog is drawn over whichever step is showing. It stays up for as long as the state
        // holds a conflict with a non-null reason, so it closes only when the view model clears
        // that reason.
        state.deleteAccountConflict?.reason?.let { reason ->
            DeleteAccountErrorAlertDialog(reason = reason) {
                viewModel.setAction(DeleteAccountContract.DeleteAccountAction.DismissDeleteAccountConflictPopup)
            }
        }
    }
    
    // Each effect the view model emits is passed to handleEffect along with both controllers and
    // the activity, so one effect can move either navigation level.
    HandleEffects(viewModel.effect) { effect ->
        handleEffect(
            effect = effect,
            deleteAccountNavController = deleteAccountNavController,
            settingsNavController = settingsNavController,
            activity = activity
        )
    }

    DisposableEffect(navBackStackEntry) {
        // Back on the confirmation notice pops the nested stack to the preview step. On any other
        // step it leaves the flow. For example, on CONFIRM_ACCOUNT_DELETION, back goes up to
        // settings and does not return to the notice.
        activity.findViewById<Toolbar>(R.id.settings_toolbar).setNavigationOnClickListener {
            val currentRoute = navBackStackEntry?.destination?.route
            if (currentRoute == DeleteAccountRoute.CONFIRMATION_NOTICE.value) {
                deleteAccountNavController.popBackStack()
            } else {
                settingsNavController.navigateUp()
            }
        }

        // This runs when the screen leaves composition and also before each rerun on a step
        // change. In the rerun case, the listener set here is replaced right away by the one for
        // the new route.
        onDispose {
            activity.findViewById<Toolbar>(R.id.settings_toolbar).setNavigationOnClickListener {
                settingsNavController.navigateUp()
            }
        }
    }
}

/**
 * Moves within the flow for step changes, and otherwise pops the settings stack to leave the flow.
 */
private fun handleEffect(
    effect: DeleteAccountContract.DeleteAccountEffect,
    deleteAccountNavController: NavController,
    settingsNavController: NavController,
    activity: Activity
) {
    when (effect) {
        is DeleteAccountContract.DeleteAccountEffect.GetToNextScreen -> {
            deleteAccountNavController.navigate(DeleteAccountRoute.CONFIRMATION_NOTICE.value)
        }

        is DeleteAccountContract.DeleteAccountEffect.ShowConfirmationMailSentScreen -> {
            deleteAccountNavController.navigate(DeleteAccountRoute.CONFIRM_ACCOUNT_DELETION.value)
        }

        is DeleteAccountContract.DeleteAccountEffect.CloseDeleteAccountScreen -> {
            // One pop removes this deletion screen from the settings stack.
            settingsNavController.popBackStack()
        }

        is DeleteAccountContract.DeleteAccountEffect.OpenGooglePlaySubscriptionScreen -> {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.play_store_subscriptions_deeplink))
                )
            )
            // This screen is popped as soon as the store intent starts, so the user does not come
            // back to a stale preview.
            settingsNavController.popBackStack()
        }

        is DeleteAccountContract.DeleteAccountEffect.NavigateBackToSettings -> {
            // Pops two entries off the settings stack, one more than CloseDeleteAccountScreen
            // does.
            settingsNavController.popBackStack()
            settingsNavController.popBackStack()
        }
    }
}

/**
 * Both the OK button and a tap outside the dialog call onDismissRequest. The confirm slot is left
 * empty, so OK is the only button.
 */
@Composable
private fun DeleteAccountErrorAlertDialog(
    reason: String,
    onDismissRequest: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest
            ) {
                Text(text = "OK", color = Color.White)
            }
        },
        text = {
            Text(
                text = reason,
                color = accent2,
                style = MaterialTheme.typography.subtitle2
            )
        },
        backgroundColor = Color(0xFF1A1A1B)
    )
}
