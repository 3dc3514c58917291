/*
 * Hosts the account-registration screen: it gets a view model built with the link-provider flag,
 * draws its collected state, and turns one-off effects into navigation, an activity result or a
 * toast. The top app bar is set once with the logo when the screen enters composition, and each
 * lifecycle resume is forwarded to the view model as an action. User input flows from the content
 * composable back through setAction. The conflict dialog is shown only while the state holds a
 * non-empty conflict message.
 */
package com.norrivan.presentation.register.components

import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.register.RegisterContract.RegisterAction
import com.norrivan.presentation.register.RegisterContract.RegisterEffect
import com.norrivan.presentation.register.RegisterViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.components.StartupTopAppBarLogo
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun RegisterScreen(
    isOnLinkProviderFlow: Boolean,
    logo: String,
    navigateToLogin: (Boolean) -> Unit,
    navigateToChooseMso: () -> Unit,
    navigateToChoosePlan: (Boolean) -> Unit,
    navigateToWebView: (String, String) -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier,
) {
    TrackScreen(TrackView.CREATE_YOUR_ACCOUNT.value)
    // The cast throws if there is no hosting activity or it is not a ComponentActivity. The
    // activity is needed later to resolve string resources, set a result and finish.
    val activity = LocalActivity.current as ComponentActivity
    // Koin passes the flag to the view model as a construction parameter.
    val viewModel: RegisterViewModel = koinViewModel { parametersOf(isOnLinkProviderFlow) }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so it runs once per entry into composition and does not run again if logo
    // changes.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState(logo))
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(RegisterAction.OnResume)
            else -> Unit
        }
    }

    HandleEffects(
        effects = viewModel.effect,
    ) { effect ->
        handleEffects(
            effect = effect,
            activity = activity,
            navigateToLogin = navigateToLogin,
            navigateToChooseMso = navigateToChooseMso,
            navigateToChoosePlan = navigateToChoosePlan,
            navigateToWebView = navigateToWebView,
        )
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        RegisterScreenContent(
            state = uiState,
            setAction = viewModel::setAction,
        )
        // An empty message means there is no conflict. Confirming sends the dismissal before
        // LoginClicked, while dismissing sends only the dismissal.
        if (uiState.accountConflictErrorMessage.isNotEmpty()) {
            AccountConflictErrorDialog(
                errorMessage = uiState.accountConflictErrorMessage,
                confirmAction = {
                    viewModel.setAction(RegisterAction.AccountConflictDialogDismissed)
                    viewModel.setAction(RegisterAction.LoginClicked)
                },
                onDismiss = {
                    viewModel.setAction(RegisterAction.AccountConflictDialogDismissed)
                },
            )
        }
    }
}

/**
 * Maps each effect to a single side effect. Login and plan navigation are always called with true.
 */
private fun handleEffects(
    effect: RegisterEffect,
    activity: ComponentActivity,
    navigateToLogin: (Boolean) -> Unit,
    navigateToChooseMso: () -> Unit,
    navigateToChoosePlan: (Boolean) -> Unit,
    navigateToWebView: (String, String) -> Unit,
) {
    when (effect) {
        is RegisterEffect.NavigateToLogin -> navigateToLogin(true)

        is RegisterEffect.NavigateToChooseMso -> navigateToChooseMso()

        is RegisterEffect.NavigateToChoosePlan -> navigateToChoosePlan(true)

        is RegisterEffect.NavigateToWebView -> {
            // The effect carries a string resource id, which the activity turns into text before
            // navigating.
            navigateToWebView(activity.getString(effect.nameResId), effect.url)
        }

        is RegisterEffect.CloseActivityWithUser -> {
            val resultIntent = Intent().apply {
                putExtra("user_logged_in", true)
            }
            // Result code 1 and the user_logged_in extra set to true are handed back to the caller
            // before the activity finishes.
            activity.setResult(1, resultIntent)
            activity.finish()
        }

        is RegisterEffect.ShowToastMessage -> {
            // The toast uses the application context and the long duration.
            Toast.makeText(activity.applicationContext, effect.message, Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * The bar shows the logo composable as its title and displays the navigation icon.
 */
private fun createTopAppBarState(logo: String) = TopAppBarState(
    title = {
        StartupTopAppBarLogo(logo = logo)
    },
    shouldDisplayNavigationIcon = true,
)
