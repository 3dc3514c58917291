/*
 * Hosts the change-personal-info screen. It gets its view model from Koin, collects the UI state
 * with lifecycle awareness, and passes that state plus the view model's setAction to the content
 * composable. One-shot effects from the view model go through handleEffect, which maps
 * NavigateToPersonalInfoScreen to the caller's navigation callback. On entry it sends a top app
 * bar state to the caller, and it shows a long toast whenever the global error message changes to
 * a non-empty value.
 */
package com.norrivan.presentation.settings.profile.personalInfo.components

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChangePersonalInfoScreen(
  navigateToPersonalInfoScreen: () -> Unit,
  setTopAppbarState: (TopAppBarState) -> Unit,
) {
  TrackScreen(TrackView.CHANGE_PERSONAL_INFO.value)
  val viewModel = koinViewModel<ChangePersonalInfoViewModel>()
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // The cast requires the host activity to be a ComponentActivity and fails otherwise. Only its
  // application context is used, so the toast does not hold the activity.
  val context = LocalActivity.current as ComponentActivity

  // Keyed on Unit, so the top bar is set once each time the screen enters composition, not on
  // every recomposition.
  LaunchedEffect(Unit) {
    setTopAppbarState(createTopAppBarState())
  }

  HandleEffects(viewModel.effect) { effect ->
    handleEffect(
      effect = effect,
      navigateToPersonalInfoScreen = navigateToPersonalInfoScreen,
    )
  }

  ChangePersonalInfoScreenContent(
    state = state,
    onAction = viewModel::setAction,
  )

  // Keyed on the message itself, so setting the same message again does not show a second toast.
  LaunchedEffect(state.globalErrorMessage) {
    if (state.globalErrorMessage.isNotEmpty()) {
      Toast.makeText(
        context.applicationContext,
        state.globalErrorMessage,
        Toast.LENGTH_LONG,
      ).show()
    }
  }
}

private fun handleEffect(
  effect: ChangePersonalInfoContract.ChangePersonalInfoEffect,
  navigateToPersonalInfoScreen: () -> Unit,
) {
  when (effect) {
    is ChangePersonalInfoContract.ChangePersonalInfoEffect.NavigateToPersonalInfoScreen -> {
      navigateToPersonalInfoScreen()
    }
  }
}

/**
 * The title is a composable lambda, so stringResource runs when the bar renders, not here inside
 * the LaunchedEffect.
 */
private fun createTopAppBarState(): TopAppBarState {
  return TopAppBarState(
    title = {
      SettingsTopAppBarTitle(stringResource(R.string.change_modify_personal_info_screen_title))
    },
    shouldDisplayNavigationIcon = true,
  )
}
