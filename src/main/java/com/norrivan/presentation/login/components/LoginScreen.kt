/*
 * Hosts the login flow in Compose: it gets LoginViewModel from Koin, draws its UI state with
 * LoginScreenContent, and turns one-off effects into activity results, browser intents, toasts or
 * calls to the navigation lambdas. Back presses, resume events and an incoming error message all
 * reach the view model as LoginAction values through setAction. The top app bar is set from
 * outside through setTopAppBarState. Its back arrow sends the same action as the system back
 * button.
 */
package com.norrivan.presentation.login.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.login.LoginContract
import com.norrivan.presentation.login.LoginViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.components.StartupTopAppBarLogo
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LoginScreen(
    startPurchase: Boolean,
    errorMessage: String,
    logo: String,
    navigateToSignInWithAppleRoute: () -> Unit,
    navigateToChoosePlan: (Boolean) -> Unit,
    navigateToWebView: (String, String) -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit
) {
    TrackScreen(TrackView.LOGIN.value)
    // The cast fails at runtime if there is no hosting activity or it is not a ComponentActivity.
    // The activity is needed to set results, finish and start intents.
    val activity = LocalActivity.current as ComponentActivity
    val model = koinViewModel<LoginViewModel>()
    val state = model.uiState.collectAsStateWithLifecycle().value

    // Keyed on logo, so the bar is rebuilt whenever the logo changes.
    LaunchedEffect(logo) {
        setTopAppBarState(createTopAppBarState(logo) { model.setAction(LoginContract.LoginAction.BackButtonClicked) })
    }

    // Keyed on Unit, so the error is forwarded once per entry into composition rather than on
    // every recomposition. An empty message sends nothing.
    LaunchedEffect(key1 = Unit) {
        if (errorMessage.isNotEmpty()) {
            model.setAction(LoginContract.LoginAction.ErrorMessageReceived(errorMessage))
        }
    }

    // Always enabled, so the system back press never pops directly and the view model chooses the
    // outcome.
    BackHandler(true) {
        model.setAction(LoginContract.LoginAction.BackButtonClicked)
    }

    // OnResume is sent on every resume, including a return from the browser opened below.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                model.setAction(LoginContract.LoginAction.OnResume)
            }

            else -> {/* no impl */
            }
        }
    }

    HandleEffects(effects = model.effect,
        handleEffect = { effect ->
            when (effect) {
                is LoginContract.LoginEffect.CloseStartupActivityWithUser -> {
                    val result = Intent().putExtra("user_logged_in", true)
                    activity.setResult(1, result)
                    activity.finish()
                }

                is LoginContract.LoginEffect.CloseStartupActivity -> {
                    activity.finish()
                }

                is LoginContract.LoginEffect.OpenBrowser -> {
                    // If no installed app can handle the URL, the exception is swallowed and the
                    // screen stays as it is.
                    try {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(effect.url)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // No app available to open the URL; nothing to navigate to.
                    }
                }

                is LoginContract.LoginEffect.NavigateToSignInWithAppleScreen -> {
                    navigateToSignInWithAppleRoute.invoke()
                }

                is LoginContract.LoginEffect.NavigateToChoosePlanScreen -> {
                    // Both flags must be true. For example, a screen argument of true and an
                    // effect value of false navigate with false.
                    navigateToChoosePlan.invoke(startPurchase && effect.startPurchase)
                }

                is LoginContract.LoginEffect.NavigateToWebView -> {
                    navigateToWebView("", effect.url)
                }

                is LoginContract.LoginEffect.ShowToastMessage -> {
                    Toast.makeText(
                        activity.applicationContext,
                        effect.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    )

    LoginScreenContent(
        state = state,
        setAction = model::setAction
    )
}

/**
 * The title shows the startup logo. The navigation icon is forced on, and its click calls onBack.
 */
private fun createTopAppBarState(
    logo: String,
    onBack: () -> Unit
): TopAppBarState = TopAppBarState(
    title = {
        StartupTopAppBarLogo(logo = logo)
    },
    shouldDisplayNavigationIcon = true,
    onNavigateBack = {
        onBack()
    },
)
