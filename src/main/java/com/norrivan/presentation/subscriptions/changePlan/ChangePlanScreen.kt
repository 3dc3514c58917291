/*
 * Renders the change-plan screen, picking between a not-supported notice, a loading skeleton, an
 * other-provider message and the full plan content. The choice comes from a caller-supplied reason
 * string and the view model's UI state. User actions from the content reach the view model through
 * setAction. The view model answers with one-off effects, which this screen turns into navigation
 * callbacks, a Play Store deep link, toasts or finishing the host activity. The top app bar is set
 * through the caller's setter when the screen first enters composition.
 */
package com.norrivan.presentation.subscriptions.changePlan

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.subscriptions.changePlan.components.ChangePlanNotSupportedScreenContent
import com.norrivan.presentation.subscriptions.changePlan.components.ChangePlanScreenContent
import com.norrivan.presentation.subscriptions.changePlan.components.ChangePlanSkeleton
import com.norrivan.presentation.subscriptions.changePlan.components.OtherProvider
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChangePlanScreen(
    navigateBack: () -> Unit,
    navigateToFaq: () -> Unit,
    navigateToWebView: (String, String) -> Unit,
    changePlanNotSupportedReason: String,
    modifier: Modifier = Modifier,
    setTopAppbarState: (TopAppBarState) -> Unit,
) {
    TrackScreen(viewName = TrackView.CHANGE_PLAN.value)
    // The cast fails unless the screen is hosted in a ComponentActivity; that activity is later
    // used to resolve strings, launch the Play Store intent and call finish().
    val activity = LocalActivity.current as ComponentActivity
    val viewModel: ChangePlanViewModel = koinViewModel()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val deviceType = getDeviceType(LocalConfiguration.current)
    val isPhone = deviceType == DeviceTypeInfo.PHONE

    // Keyed on Unit, so the bar state is pushed once when this screen enters composition, not
    // again on every recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState())
    }

    HandleEffects(
        effects = viewModel.effect,
    ) {
        when (it) {
            is ChangePlanContract.ChangePlanEffect.NavigateToWebView ->
                navigateToWebView(
                    it.url,
                    activity.getString(it.resourceId)
                )

            is ChangePlanContract.ChangePlanEffect.NavigateToGooglePlayStore -> {
                // If no installed app can handle the deep link, the exception is swallowed.
                // navigateBack still runs afterwards, so the screen closes whether or not the
                // store opened.
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.play_store_subscriptions_deeplink))
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // No app available to open the URL; nothing to navigate to.
                }
                navigateBack()
            }

            is ChangePlanContract.ChangePlanEffect.ShowAlreadySubscribedToast -> {
                // This toast shows a fixed string resource for a short time, while
                // ShowToastMessage shows text supplied by the view model for a long time.
                Toast.makeText(
                    activity.getApplicationContext(),
                    R.string.change_plan_already_subscribed,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            is ChangePlanContract.ChangePlanEffect.OpenFaqScreen -> navigateToFaq()
            is ChangePlanContract.ChangePlanEffect.ShowToastMessage -> {
                Toast.makeText(
                    activity.getApplicationContext(),
                    it.message,
                    Toast.LENGTH_LONG
                )
                    .show()
            }

            is ChangePlanContract.ChangePlanEffect.CloseActivity -> {
                // Ends the whole host activity, unlike NavigateBack, which only leaves this
                // destination through the caller's callback.
                activity.finish()
            }

            is ChangePlanContract.ChangePlanEffect.NavigateBack -> {
                navigateBack()
            }
        }
    }

    when {
        // Branch order matters: a non-empty reason from the caller wins even while state.isLoading
        // is true, so the view-model state is ignored for the body in that case.
        changePlanNotSupportedReason.isNotEmpty() -> {
            ChangePlanNotSupportedScreenContent(
                changePlanNotSupportedReason,
                isPhone,
                viewModel::setAction
            )
        }

        state.isLoading -> {
            // Phones get a one-column skeleton; every other device type returns 2.
            val columnCount = if (isPhone) 1 else 2
            ChangePlanSkeleton(
                columnCount,
                modifier
            )
        }

        // Reached only once loading has finished; it shows the view model's explanatory text in
        // place of any plan list.
        !state.isPlanChangeSupported -> {
            OtherProvider(state.planChangeNotSupportedText)
        }

        else -> {
            ChangePlanScreenContent(state, viewModel::setAction)
        }
    }
}

/**
 * The title is a composable lambda, so stringResource resolves when the bar draws it; the text is
 * kept to one line and ellipsized if too long.
 */
private fun createTopAppBarState(): TopAppBarState =
    TopAppBarState(
        title = {
            Text(
                text = stringResource(id = R.string.change_plan),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        shouldDisplayNavigationIcon = true
    )
