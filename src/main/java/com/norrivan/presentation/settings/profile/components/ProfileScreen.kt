/*
 * Connects the profile settings UI to ProfileViewModel. State flows from the view model's uiState
 * into ProfileScreenContent, and user actions go back through setAction. One-shot effects from the
 * view model become calls to the navigation lambdas the caller passes in. On entering composition
 * the screen hands its top bar configuration to the host, and on each resume it tells the view
 * model the screen is showing again.
 */
package com.norrivan.presentation.settings.profile.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.profile.ProfileContract
import com.norrivan.presentation.settings.profile.ProfileViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ProfileScreen(
    setTopAppbarState: (TopAppBarState) -> Unit,
    navigateToChangePersonalInfoScreen: () -> Unit,
    navigateToChangeEmailScreen: (String) -> Unit,
    navigateToPersonalInfoScreen: () -> Unit,
    navigateToChangePasswordScreen: (String) -> Unit
) {

    TrackScreen(TrackView.PROFILE.value)

    val viewModel: ProfileViewModel = koinViewModel()

    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the top bar state is pushed once when the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        setTopAppbarState(createTopAppBarState())
    }

    OnLifecycleEvent { _, event ->
        when (event) {
            // Sent on each ON_RESUME, so the view model hears about every return to this screen,
            // such as coming back from one of the navigation targets.
            Lifecycle.Event.ON_RESUME -> viewModel.setAction(ProfileContract.ProfileAction.OnResumeProfileScreen)
            else -> Unit
        }
    }

    ProfileScreenContent(
        state = state,
        setAction = viewModel::setAction
    )

    // Effects are handled apart from state, so each navigation runs once per emitted effect.
    HandleEffects(viewModel.effect) {
        handleEffect(
            it,
            navigateToChangePersonalInfoScreen,
            navigateToPersonalInfoScreen,
            navigateToChangeEmailScreen,
            navigateToChangePasswordScreen
        )
    }
}

private fun handleEffect(
    effect: ProfileContract.ProfileEffect,
    navigateToChangePersonalInfoScreen: () -> Unit,
    navigateToPersonalInfoScreen: () -> Unit,
    navigateToChangeEmailScreen: (String) -> Unit,
    navigateToChangePasswordScreen: (String) -> Unit
) {
    // The email and password effects pass their email on to the caller's lambda, while the two
    // info effects navigate with no argument.
    when (effect) {
        is ProfileContract.ProfileEffect.NavigateToChangeProfileInfoScreen -> navigateToChangePersonalInfoScreen.invoke()
        is ProfileContract.ProfileEffect.NavigateToChangeEmailScreen -> navigateToChangeEmailScreen.invoke(effect.email)
        is ProfileContract.ProfileEffect.NavigateToChangePasswordScreen -> navigateToChangePasswordScreen.invoke(effect.email)
        is ProfileContract.ProfileEffect.NavigateToPersonalInfoScreen -> navigateToPersonalInfoScreen.invoke()
    }
}

private fun createTopAppBarState(): TopAppBarState {
    // The title is a composable lambda, so stringResource runs where the top bar draws it, which
    // lets this plain function build the state.
    return TopAppBarState(
        title = { SettingsTopAppBarTitle(stringResource(R.string.settings_profile)) },
        shouldDisplayNavigationIcon = true,
    )
}
