/*
 * Hosts the change-password screen: it logs a tracking view, gets a view model built for the given
 * email, draws that view model's state and reacts to its one-off effects. State flows from
 * viewModel.uiState into the content composable, user actions go back through setAction, and
 * effects leave the screen either by the settings callback or by restarting the startup activity.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changePassword.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordViewModel
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun ChangePasswordScreen(
    userEmail: String,
    setTopAppbarState: (TopAppBarState) -> Unit,
    navigateToSettings: () -> Unit,
) {
    TrackScreen(TrackView.CHANGE_PASSWORD.value)
    // The email is passed as a Koin parameter, so the view model is created for this particular
    // user.
    val viewModel = koinViewModel<ChangePasswordViewModel>(
        parameters = { parametersOf(userEmail) }
    )
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    // The cast needs the hosting activity to be a ComponentActivity, because the effect handler
    // uses it to finish itself and to start other activities.
    val currentActivity = LocalActivity.current as ComponentActivity
    // Keyed on Unit, so the top bar state is set once when the screen enters composition, not
    // again on each recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState())
    }
    HandleEffects(viewModel.effect) { effect ->
        handleEffect(effect, currentActivity, navigateToSettings)
    }
    ChangePasswordScreenContent(
        state = uiState,
        setAction = viewModel::setAction,
    )
}

private fun handleEffect(
    effect: ChangePasswordContract.ChangePasswordEffect,
    currentActivity: ComponentActivity,
    navigateToSettings: () -> Unit,
) = when (effect) {
    is ChangePasswordContract.ChangePasswordEffect.CloseScreen -> {
        navigateToSettings()
    }

    is ChangePasswordContract.ChangePasswordEffect.NavigateToLoginScreen -> {
        // Restart from the startup flow with the login screen shown first
        val intent = Intent(currentActivity, StartupActivity::class.java)
        intent.putExtra("open_login_screen_first", true)
        // The current activity is finished as the startup activity is launched, so going back does
        // not return to this screen.
        currentActivity.finish()
        currentActivity.startActivity(intent)
    }
}

/**
 * The title is a composable lambda, so the string resource is looked up when the top bar draws it,
 * not when this state is built.
 */
private fun createTopAppBarState(): TopAppBarState {
    return TopAppBarState(
        title = { SettingsTopAppBarTitle(stringResource(R.string.settings_profile)) },
        shouldDisplayNavigationIcon = true,
    )
}
