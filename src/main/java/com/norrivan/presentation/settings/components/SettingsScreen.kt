/*
 * Shows the settings screen by wiring a Koin-provided view model to the UI, turning lifecycle
 * resumes into actions and one-shot effects into navigation, an activity launch or a Braze event.
 * State flows from the view model's uiState into SettingsScreenContent, and user input goes back
 * through setAction. Effects collected by HandleEffects are passed to handleEffect. The top app
 * bar is configured once when the screen enters composition.
 */
package com.norrivan.presentation.settings.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.braze.Braze
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.SettingsContract
import com.norrivan.presentation.settings.SettingsViewModel
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SettingsScreen(
    navigateToProfile: () -> Unit,
    navigateToLegal: () -> Unit,
    navigateToParentalControls: () -> Unit,
    navigateToHelp: () -> Unit,
    navigateToOfflineViewing: () -> Unit,
    navigateToManagerSubscriptions: () -> Unit,
    navigateToConnectYourTv: () -> Unit,
    navigateToEnvironment: () -> Unit,
    navigateToBrazeNotifications: () -> Unit,
    navigateBack: () -> Unit,
    setTopAppbarState: (topAppBarState: TopAppBarState) -> Unit,
) {
    TrackScreen(TrackView.SETTINGS.value)
    val viewModel: SettingsViewModel =
        koinViewModel()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The cast throws if there is no hosting activity or it is not a ComponentActivity;
    // handleEffect needs this activity to start StartupActivity and to get the Braze instance.
    val context = LocalActivity.current as ComponentActivity

    // Keyed on Unit, so this runs once per entry into composition; recompositions do not push a
    // new app bar state.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState(navigateBack))
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // Every resume, including the first display and each return from another screen, sends
            // OnResume so the view model can refresh its state; all other lifecycle events are
            // ignored.
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(SettingsContract.SettingsAction.OnResume)
            else -> {}
        }
    }

    HandleEffects(viewModel.effect) { effect ->
        handleEffect(
            effect,
            context,
            navigateToProfile,
            navigateToLegal,
            navigateToParentalControls,
            navigateToHelp,
            navigateToOfflineViewing,
            navigateToManagerSubscriptions,
            navigateToConnectYourTv,
            navigateToEnvironment,
            navigateToBrazeNotifications,
            navigateBack
        )
    }

    SettingsScreenContent(
        state = state,
        setAction = viewModel::setAction
    )
}

/**
 * Runs one side effect per effect; most cases just call the matching navigation callback passed
 * down from SettingsScreen.
 */
private fun handleEffect(
    effect: SettingsContract.SettingsEffect,
    context: ComponentActivity,
    navigateToProfile: () -> Unit,
    navigateToLegal: () -> Unit,
    navigateToParentalControls: () -> Unit,
    navigateToHelp: () -> Unit,
    navigateToOfflineViewing: () -> Unit,
    navigateToManagerSubscriptions: () -> Unit,
    navigateToConnectYourTv: () -> Unit,
    navigateToEnvironment: () -> Unit,
    navigateToBrazeNotifications: () -> Unit,
    navigateBack: () -> Unit,
) {
    when (effect) {
        is SettingsContract.SettingsEffect.NavigateToLogin -> {
            val intent = Intent(context, StartupActivity::class.java)
            // The extra's key is a plain string literal, so whatever reads it must use the
            // identical text.
            intent.putExtra("open_login_screen_first", true)
            context.startActivity(intent)
        }
        is SettingsContract.SettingsEffect.NavigateToHome -> navigateBack()
        is SettingsContract.SettingsEffect.NavigateToManageSubscriptions -> navigateToManagerSubscriptions()
        is SettingsContract.SettingsEffect.NavigateToProfile -> navigateToProfile()
        is SettingsContract.SettingsEffect.NavigateToParentalControls -> navigateToParentalControls()
        is SettingsContract.SettingsEffect.NavigateToOfflineViewing -> navigateToOfflineViewing()
        is SettingsContract.SettingsEffect.NavigateToHelp -> navigateToHelp()
        is SettingsContract.SettingsEffect.NavigateToLegal -> navigateToLegal()
        is SettingsContract.SettingsEffect.NavigateToEnvironment -> navigateToEnvironment()
        is SettingsContract.SettingsEffect.NavigateToConnectYourTv -> navigateToConnectYourTv()
        is SettingsContract.SettingsEffect.NavigateToBrazeNotifications -> navigateToBrazeNotifications()
        is SettingsContract.SettingsEffect.TriggerBrazeInstituteTrials -> {
            // The custom event name comes from a string resource, so a translated resource would
            // change the logged event name.
            Braze.getInstance(context)
                .logCustomEvent(
                    context.getString(R.string.braze_event_institute_giveaway)
                )
        }
    }
}

/**
 * The navigation icon is always shown, and tapping it calls navigateBack through the wrapping
 * lambda.
 */
private fun createTopAppBarState(navigateBack: () -> Unit): TopAppBarState {
    return TopAppBarState(
        shouldDisplayNavigationIcon = true,
        onNavigateBack = { navigateBack() },
    )
}
