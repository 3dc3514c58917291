/*
 * Shows a login web view inside an activity and turns view model effects into activity results.
 * User actions reach the view model through setAction, and its close effect ends the activity.
 */
package com.norrivan.presentation.login.msoLoginWebView

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MsoLoginWebViewScreen(
    msoName: String,
    url: String,
    redirectDeeplink: String,
    setTopAppBarState: (TopAppBarState) -> Unit,
) {
    TrackScreen(TrackView.MSO_LOGIN.value)
    // The host must be a ComponentActivity; the unchecked cast throws otherwise, including when no
    // activity is present.
    val activity = LocalActivity.current as ComponentActivity
    val viewModel = koinViewModel<MsoLoginViewModel>()
    // Keyed on Unit, so the top bar is set once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { setTopAppBarState(createTopAppBarState()) }

    HandleEffects(
        effects = viewModel.effect,
        handleEffect = { effect -> handleEffect(effect, activity) }
    )

    MsoLoginWebViewScreenContent(
        msoName = msoName,
        url = url,
        redirectDeeplink = redirectDeeplink,
        setAction = viewModel::setAction
    )
}

private fun handleEffect(
    effect: MsoLoginContract.MsoLoginEffect,
    activity: ComponentActivity
) {
    when (effect) {
        is MsoLoginContract.MsoLoginEffect.CloseActivity -> {
            val resultIntent = Intent().putExtra("user_logged_in", effect.entitled)
            // The result is set before finish so the launching caller receives it, with the
            // entitled flag under user_logged_in.
            activity.setResult(1, resultIntent)
            activity.finish()
        }
    }
}

private fun createTopAppBarState() = TopAppBarState(
    title = {},
    shouldDisplayNavigationIcon = true,
)
