/*
 * Shows the Apple sign-in web view screen. It gets its view model from Koin, collects the UI state
 * in a lifecycle-aware way, renders the content and passes user actions back through setAction.
 * One-off effects from the view model go to handleEffect. Depending on the effect, it finishes the
 * hosting activity (with or without a result), calls one of the caller-supplied navigation
 * lambdas, or shows a toast.
 */
package com.norrivan.presentation.login.signInWithApple

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.components.StartupTopAppBarLogo
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SignInWithAppleWebViewScreen(
    logo: String,
    navigateToChoosePlan: () -> Unit,
    navigateToLogin: (String?) -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit
) {
    // The cast throws if there is no current activity or it is not a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    val viewModel: SignInWithAppleViewModel = koinViewModel()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the app bar is set only on first composition; a later change to logo does
    // not update it.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState(logo))
    }

    HandleEffects(viewModel.effect) { effect ->
        handleEffect(effect, activity, navigateToChoosePlan, navigateToLogin)
    }

    SignInWithAppleWebViewScreenContent(
        state = uiState.value,
        setAction = viewModel::setAction
    )
}

private fun handleEffect(
    effect: SignInWithAppleContract.AppleSignInEffect,
    activity: ComponentActivity,
    navigateToChoosePlan: () -> Unit,
    navigateToLogin: (String?) -> Unit
) {
    when (effect) {
        is SignInWithAppleContract.AppleSignInEffect.CloseStartupActivity -> {
            activity.finish()
        }
        is SignInWithAppleContract.AppleSignInEffect.CloseStartupActivityWithUser -> {
            // Setting RESULT_FIRST_USER with user_logged_in = true lets the caller tell this exit
            // apart from CloseStartupActivity, which finishes without setting a result here.
            val resultIntent = Intent().apply {
                putExtra("user_logged_in", true)
            }
            activity.setResult(Activity.RESULT_FIRST_USER, resultIntent)
            activity.finish()
        }

        is SignInWithAppleContract.AppleSignInEffect.NavigateToChoosePlanScreen -> {
            navigateToChoosePlan()
        }

        is SignInWithAppleContract.AppleSignInEffect.NavigateToLogin -> {
            // errorMessage may be null and is forwarded unchanged.
            navigateToLogin(effect.errorMessage)
        }

        is SignInWithAppleContract.AppleSignInEffect.ShowToastMessage -> {
            // An empty message falls back to the shared generic error string.
            val message = effect.message.ifEmpty {
                activity.getString(R.string.general_error_message)
            }
            Toast.makeText(
                activity.applicationContext,
                message,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

/**
 * The title slot draws the logo, and the navigation icon is shown.
 */
private fun createTopAppBarState(logo: String): TopAppBarState {
    return TopAppBarState(
        title = { StartupTopAppBarLogo(logo) },
        shouldDisplayNavigationIcon = true)
}
