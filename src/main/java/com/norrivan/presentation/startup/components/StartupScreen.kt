/*
 * Shows the startup screen, choosing a phone or tablet layout from the current configuration and
 * feeding both the same view-model state and action handler. The view model comes from Koin, and
 * its UI state is collected with lifecycle awareness. One-off effects from the view model go to
 * handleEffect. It either calls one of the three navigation callbacks, finishes the host activity
 * with a logged-in result, or shows a long toast.
 */
package com.norrivan.presentation.startup.components

import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.startup.StartupContract
import com.norrivan.presentation.startup.StartupViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun StartupScreen(
    navigateToChoosePlan: () -> Unit,
    navigateToLogin: () -> Unit,
    navigateToRegister: () -> Unit
) {
    TrackScreen(TrackView.STARTUP.value)

    // This cast fails if there is no host activity or the host is not a ComponentActivity; the
    // activity is needed for the finish and toast effects.
    val activity = LocalActivity.current as ComponentActivity
    val configuration = LocalConfiguration.current
    // Reading LocalConfiguration recomposes on configuration changes such as rotation or resizing,
    // so the layout can switch between phone and tablet content.
    val isPhone = configuration.getDeviceType().isPhone

    val viewModel: StartupViewModel = koinViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    if (isPhone) {
        StartupPhoneScreenContent(
            state = uiState,
            setAction = viewModel::setAction
        )
    } else {
        StartupTabletScreenContent(
            state = uiState,
            setAction = viewModel::setAction
        )
    }

    // Navigation is left to the caller's callbacks, while activity-level effects use the activity
    // captured above.
    HandleEffects(viewModel.effect) { effect -> handleEffect(
        effect = effect,
        activity = activity,
        navigateToChoosePlan = navigateToChoosePlan,
        navigateToLogin = navigateToLogin,
        navigateToRegister = navigateToRegister
    )}
}

private fun handleEffect(
    effect: StartupContract.StartupEffect,
    activity: ComponentActivity,
    navigateToChoosePlan: () -> Unit,
    navigateToLogin: () -> Unit,
    navigateToRegister: () -> Unit
) = when (effect) {
    is StartupContract.StartupEffect.NavigateToLogin -> navigateToLogin()
    is StartupContract.StartupEffect.NavigateToRegister -> navigateToRegister()
    is StartupContract.StartupEffect.NavigateToChoosePlan -> navigateToChoosePlan()
    is StartupContract.StartupEffect.CloseStartupActivity -> {
        val intent = Intent().apply { putExtra("user_logged_in", true) }
        // The result is set before finish so that it reaches whichever component launched this
        // activity.
        activity.setResult(1, intent)
        activity.finish()
    }
    is StartupContract.StartupEffect.ShowToastMessage -> {
        Toast.makeText(activity.applicationContext, effect.message, Toast.LENGTH_LONG).show()
    }
}
