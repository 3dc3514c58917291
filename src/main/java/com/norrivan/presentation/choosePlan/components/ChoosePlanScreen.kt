/*
 * Shows the plan-choice screen and connects an activity-scoped view model to the host's navigation
 * callbacks and top app bar. UI state flows from the view model into ChoosePlanScreenContent and
 * the top bar. User actions go back through setAction, and one-off effects come out through
 * HandleEffects. handleEffects turns those effects into navigation, a toast or finishing the
 * activity. Back is handled in two places, the app-bar callback and the system BackHandler, and
 * both depend on hasUser and isStartupParent.
 */
package com.norrivan.presentation.choosePlan.components

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction.BackButtonClicked
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction.ContinueClicked
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction.LoginClicked
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction.OnResume
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.CloseStartupActivity
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.CloseStartupActivityWithUser
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.NavigateToChooseMso
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.NavigateToLogin
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.NavigateToRegisterScreen
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.NavigateToWebView
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect.ShowToastMessage
import com.norrivan.presentation.choosePlan.ChoosePlanViewModel
import com.norrivan.presentation.core.datadogTracking.ChoosePlanTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.startup.components.StartupTopAppBarLogo
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.theme.clanOt
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChoosePlanScreen(
    startPurchase: Boolean,
    isStartupParent: Boolean,
    logo: String,
    navigateToRegister: (Boolean) -> Unit,
    navigateToWebView: (String, String) -> Unit,
    navigateToChooseMso: () -> Unit,
    navigateToLogin: () -> Unit,
    setTopAppBarState: (TopAppBarState) -> Unit,
) {
    TrackScreen(TrackView.CHOOSE_PLAN.value)
    val activity = LocalActivity.current as ComponentActivity
    // Passing the activity as owner scopes the view model to the activity rather than to this
    // composable's navigation entry, so its state outlives leaving and re-entering this screen
    // within the same activity.
    val viewModel: ChoosePlanViewModel = koinViewModel(viewModelStoreOwner = activity)
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value

    // The bar is rebuilt only when logo or hasUser changes. The back lambda reads the uiState
    // captured at launch, which stays current for hasUser because hasUser is a key. A change to
    // isStartupParent alone does not rebuild the bar.
    LaunchedEffect(logo, uiState.hasUser) {
        setTopAppBarState(
            createTopAppBarState(
                logo,
                {
                    // Without a user and outside the startup flow, back leaves the activity
                    if (uiState.hasUser.not() && isStartupParent.not()) activity.finish()
                    else viewModel.setAction(BackButtonClicked)
                },
                uiState.hasUser,
                { viewModel.setAction(LoginClicked) }
            )
        )
    }

    // System back is intercepted only with a user or inside the startup flow. Otherwise the press
    // falls through to whatever handler or default lies below this one.
    BackHandler(uiState.hasUser || isStartupParent) { viewModel.setAction(BackButtonClicked) }

    // The condition is re-read on every recomposition, but LaunchedEffect(Unit) runs once while it
    // stays composed, so ContinueClicked is sent once per entry. If startPurchase goes false and
    // then true again, the effect leaves and re-enters composition and fires again.
    if (startPurchase) LaunchedEffect(Unit) { viewModel.setAction(ContinueClicked) }

    OnLifecycleEvent { _, event ->
        when (event) {
            // ON_RESUME also arrives on the first start, so OnResume is sent on the initial show
            // as well as on every later return to the foreground.
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(OnResume)
            else -> {}
        }
    }
    HandleEffects(viewModel.effect) { effect ->
        handleEffects(
            effect,
            activity,
            navigateToRegister,
            navigateToWebView,
            navigateToChooseMso,
            navigateToLogin
        )
    }
    ChoosePlanScreenContent(uiState, viewModel::setAction)
}

/**
 * Navigation callbacks take plain strings, so the web view title's resource id is resolved through
 * the activity before the callback is called.
 */
private fun handleEffects(
    effect: ChoosePlanEffect,
    activity: ComponentActivity,
    navigateToRegister: (Boolean) -> Unit,
    navigateToWebView: (String, String) -> Unit,
    navigateToChooseMso: () -> Unit,
    navigateToLogin: () -> Unit,
) {
    when (effect) {
        is NavigateToWebView -> navigateToWebView(activity.getString(effect.nameResId), effect.url)
        is NavigateToRegisterScreen -> navigateToRegister(effect.isOnLinkProviderFlow)
        is NavigateToChooseMso -> navigateToChooseMso()
        is ShowToastMessage -> Toast.makeText(
            activity.applicationContext,
            effect.message,
            Toast.LENGTH_LONG
        ).show()

        is CloseStartupActivity -> activity.finish()
        is CloseStartupActivityWithUser -> {
            // The caller can tell this exit from CloseStartupActivity by RESULT_FIRST_USER plus
            // the user_logged_in extra. CloseStartupActivity sets no result here before finishing.
            val resultIntent = Intent().putExtra("user_logged_in", true)
            activity.setResult(Activity.RESULT_FIRST_USER, resultIntent)
            activity.finish()
        }

        is NavigateToLogin -> navigateToLogin()
    }
}

/**
 * The Log In action is added only when isUserLoggerIn is false, so a signed-in user sees just the
 * logo and the back icon.
 */
private fun createTopAppBarState(
    logo: String,
    onBack: () -> Unit,
    isUserLoggerIn: Boolean,
    onLoginClicked: () -> Unit,
): TopAppBarState =
    TopAppBarState(
        title = { StartupTopAppBarLogo(logo) },
        actions = {
            if (isUserLoggerIn.not()) {
                // clip comes before clickable so the press ripple is bounded by the small rounded
                // shape. trackClick wraps onLoginClicked so the tap is reported under
                // ChoosePlanTrackAction.LOGIN while the login action still runs.
                Box(
                    modifier = Modifier
                        .padding(8.dp)
                        .clip(ShapeDefaults.ExtraSmall)
                        .clickable(
                            onClick = trackClick(
                                ChoosePlanTrackAction.LOGIN.value,
                                onClick = onLoginClicked
                            ),
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = "Log In",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontFamily = clanOt,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                }
            }
        },
        shouldDisplayNavigationIcon = true,
        onNavigateBack = { onBack() },
    )
