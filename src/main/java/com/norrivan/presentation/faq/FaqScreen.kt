/*
 * Builds the help screen and wires it to FaqViewModel, obtained from Koin. The view model's UI
 * state is collected in a lifecycle-aware way and passed to FaqScreenContent together with its
 * setAction callback. User actions flow into the view model, and the view model emits one-off
 * effects back through HandleEffects. handleEffect turns each effect into an activity launch: an
 * in-app web view for the contact page, or an external app for any other link.
 */
package com.norrivan.presentation.faq

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EmptyWebViewActivity
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.faq.FaqContract.FaqEffect
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun FaqScreen(setTopAppBarState: (TopAppBarState) -> Unit = {}) {
    TrackScreen(TrackView.HELP.value)
    val viewModel = koinViewModel<FaqViewModel>()
    val state = viewModel.uiState.collectAsStateWithLifecycle().value
    // The hard cast throws if the screen is hosted outside a ComponentActivity or if there is no
    // activity at all.
    val activity = LocalActivity.current as ComponentActivity

    // Keying on Unit runs this once when the screen enters composition, so recompositions do not
    // reset the top bar.
    LaunchedEffect(Unit) {
        setTopAppBarState(createTopAppBarState())
    }

    FaqScreenContent(state, viewModel::setAction)

    HandleEffects(viewModel.effect) { effect ->
        handleEffect(effect, activity)
    }
}

private fun handleEffect(effect: FaqEffect, activity: ComponentActivity) {
    when (effect) {
        is FaqEffect.OpenContactWebView -> {
            val intent = Intent(activity, EmptyWebViewActivity::class.java)
            val contactUrl = activity.getString(R.string.contact_url)
            // The URL is passed under the "url_key" extra, so the receiving web view activity has
            // to look up the same key.
            intent.putExtra("url_key", contactUrl)
            activity.startActivity(intent)
        }

        is FaqEffect.OpenWebView -> {
            try {
                // ACTION_VIEW lets the system pick an installed app for the link, and without the
                // catch a device with no such app would crash here.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)))
            } catch (_: ActivityNotFoundException) {
                // No installed app can open this link, so the tap does nothing.
            }
        }
    }
}

/**
 * The title is a composable lambda, so stringResource runs when the top bar composes it, not when
 * this state is built.
 */
private fun createTopAppBarState(): TopAppBarState =
    TopAppBarState(
        title = {
            Text(
                text = stringResource(R.string.help_screen_title),
            )
        },
        shouldDisplayNavigationIcon = true,
    )
