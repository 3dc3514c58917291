/*
 * Shows the environment settings screen by getting the view model from Koin, collecting its UI
 * state with lifecycle awareness, and passing that state and the model's setAction to the content
 * composable. On first composition it pushes a top app bar state to the host. One-off effects from
 * the model are handled against the hosting activity: a restart from the splash activity, or a
 * toast when the chosen environment is already current.
 */
package com.norrivan.presentation.settings.environment.components

import android.content.Intent
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentEffect
import com.norrivan.presentation.settings.environment.EnvironmentViewModel
import com.norrivan.presentation.splash.SplashActivity
import com.norrivan.presentationcommon.components.HandleEffects

import org.koin.compose.viewmodel.koinViewModel

@Composable
fun EnvironmentScreen(setTopAppBarState: (TopAppBarState) -> Unit) {
    val model: EnvironmentViewModel = koinViewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The cast throws if the screen is not hosted in a ComponentActivity.
    val activity: ComponentActivity = LocalActivity.current as ComponentActivity

    // Keyed on Unit, so it runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    HandleEffects(model.effect) {
        handleEffect(it, activity)
    }

    EnvironmentScreenContent(uiState = uiState, onAction = model::setAction)
}

private fun handleEffect(effect: EnvironmentEffect, activity: ComponentActivity) {
    when (effect) {
        is EnvironmentEffect.RestartApp -> {
            // Relaunch from the splash screen on a fresh task so the new environment is picked up
            Intent(activity, SplashActivity::class.java).apply {
                // CLEAR_TASK only takes effect together with NEW_TASK, and it finishes the
                // activities already in the task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.also { intent: Intent ->
                activity.startActivity(intent)
            }
        }
        is EnvironmentEffect.ShowSameEnvironmentToast -> {
            Toast.makeText(
                activity.applicationContext,
                "${effect.currentEnvironmentValue} is your current environment",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}

/**
 * stringResource sits inside the title lambda, so the string is resolved when the bar composes
 * that title.
 */
private fun createTopAppBarState(): TopAppBarState =
    TopAppBarState(
        title = {
            SettingsTopAppBarTitle(stringResource(R.string.settings_environment))
        },
        shouldDisplayNavigationIcon = true,
    )
