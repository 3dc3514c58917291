/*
 * Renders the plan-choice screen and connects it to a ChoosePlanViewModel obtained through Koin
 * from the current ViewModelStoreOwner. UI state is collected in a lifecycle-aware way and drawn
 * by ChoosePlanScreenContent, which sends user actions back through setAction. Each resume sends
 * OnResume to the view model. One-shot effects go through handleEffects, which turns them into
 * navigation callbacks, a toast, or finishing the activity. The top app bar state is pushed to the
 * host once, when the screen enters composition.
 */
package com.norrivan.presentation.choosePlan.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.norrivan.presentation.choosePlan.ChoosePlanContract
import com.norrivan.presentation.choosePlan.ChoosePlanViewModel
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

val NewChoosePlanTitle: @Composable () -> Unit = {
    SettingsTopAppBarTitle(stringResource(R.string.choose_plan_title))
}

@Composable
fun NewChoosePlanScreen(
    navigateToWebView: (String, String) -> Unit,
    navigateToChooseMso: () -> Unit,
    setTopAppbarState: (TopAppBarState) -> Unit
) {
    TrackScreen(TrackView.CHOOSE_PLAN.value)
    // The cast throws at composition if the hosting activity is missing or is not a
    // ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    // Fails with an IllegalStateException carrying this message when no owner is provided.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val viewModel: ChoosePlanViewModel = koinViewModel(
        viewModelStoreOwner = viewModelStoreOwner
    )
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The Unit key makes this run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState())
    }

    // ON_RESUME fires on first display and again after each return to the foreground, so the view
    // model can refresh each time.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(ChoosePlanContract.ChoosePlanAction.OnResume)
            }

            else -> Unit
        }
    }

    HandleEffects(viewModel.effect) {
        handleEffects(it, activity, navigateToWebView, navigateToChooseMso)
    }
    ChoosePlanScreenContent(state, viewModel::setAction)
}

private fun handleEffects(
    effect: ChoosePlanContract.ChoosePlanEffect,
    activity: ComponentActivity,
    navigateToWebView: (String, String) -> Unit,
    navigateToChooseMso: () -> Unit
) {
    when (effect) {
        // Login and registration are not handled on this screen
        ChoosePlanContract.ChoosePlanEffect.NavigateToLogin -> Unit

        is ChoosePlanContract.ChoosePlanEffect.NavigateToWebView -> {
            // The effect carries only a string resource id, so it is resolved to text here and
            // passed as the second argument.
            navigateToWebView(effect.url, activity.getString(effect.nameResId))
        }

        is ChoosePlanContract.ChoosePlanEffect.NavigateToRegisterScreen -> Unit

        ChoosePlanContract.ChoosePlanEffect.NavigateToChooseMso -> {
            navigateToChooseMso()
        }

        is ChoosePlanContract.ChoosePlanEffect.ShowToastMessage -> {
            Toast.makeText(activity.applicationContext, effect.message, Toast.LENGTH_LONG).show()
        }

        ChoosePlanContract.ChoosePlanEffect.CloseStartupActivity -> {
            activity.finish()
        }

        ChoosePlanContract.ChoosePlanEffect.CloseStartupActivityWithUser -> {
            // The result is set before finish so the caller receives it; code 1 equals
            // Activity.RESULT_FIRST_USER.
            val intent = Intent().putExtra("user_logged_in", true)
            activity.setResult(1, intent)
            activity.finish()
        }
    }
}

private fun createTopAppBarState(): TopAppBarState {
    return TopAppBarState(
        // No back icon and no actions: leaving this screen is left to the system back.
        onNavigateBack = {},
    )
}
