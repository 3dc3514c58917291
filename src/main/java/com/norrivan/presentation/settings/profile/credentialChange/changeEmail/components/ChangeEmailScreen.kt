/*
 * Hosts the change-email screen by creating a view model from the user's email, collecting its UI
 * state with lifecycle awareness, and passing that state and the view model's action handler to
 * the stateless content composable. One-shot effects from the view model either call the
 * navigation callback back to settings or start a web-view activity for the contact page. On entry
 * it also records a screen view and pushes a top bar setup to the parent.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changeEmail.components

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EmptyWebViewActivity
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun ChangeEmailScreen(
    userEmail: String,
    navigateToSettings: () -> Unit,
    setTopAppbarState: (TopAppBarState) -> Unit
) {
    TrackScreen(TrackView.CHANGE_EMAIL.value)
    // The email goes in as an injection parameter, so it only takes effect when the view model
    // instance is first created.
    val viewModel: ChangeEmailViewModel =
        koinViewModel {
            parametersOf(userEmail)
        }
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value

    // The cast throws if there is no host activity or it is not a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity

    // Keyed on Unit, so the top bar is set once on entry rather than on every recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(
            TopAppBarState(
                {
                    SettingsTopAppBarTitle(stringResource(R.string.settings_profile))
                },
                shouldDisplayNavigationIcon = true
            )
        )
    }

    HandleEffects(viewModel.effect) {
        when (it) {
            is ChangeEmailContract.ChangeEmailEffect.NavigateToSettings -> {
                navigateToSettings()
            }
            ChangeEmailContract.ChangeEmailEffect.OpenContactWebView -> {
                val intent = Intent(activity, EmptyWebViewActivity::class.java)
                // The extra key has to match the key the web-view activity reads.
                intent.putExtra("url_key", activity.getString(R.string.contact_url))
                activity.startActivity(intent)
            }
        }
    }

    ChangeEmailScreenContent(
        state = uiState,
        setAction = viewModel::setAction
    )
}
