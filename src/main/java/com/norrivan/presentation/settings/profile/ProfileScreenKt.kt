/*
 * Hosts the profile flow inside settings: a top bar with a close button and a title, above a
 * nested NavHost whose four pages all read one ProfileViewModel state and send actions back
 * through setAction. The view model drives navigation by emitting effects, which handleEffect maps
 * to nested routes or to finishing the activity. The top bar title follows the nested back stack.
 * Each resume notifies the view model, and a non-empty global error message is shown as a toast.
 */
package com.norrivan.presentation.settings.profile

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackScreen
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.getActivity
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import org.koin.androidx.compose.koinViewModel

@Composable
fun ProfileScreen(
	settingsNavController: NavController,
	modifier: Modifier = Modifier,
) {
	TrackScreen(TrackView.PROFILE.value)
	// The cast requires the hosting activity to be an AppCompatActivity; it supplies the toast
	// context and is the activity that CloseScreen finishes.
	val activity = LocalContext.current.getActivity() as AppCompatActivity
	val viewModel: ProfileViewModel = koinViewModel()
	val state = viewModel.uiState.collectAsStateWithLifecycle().value
	OnLifecycleEvent { _, event ->
		when (event) {
			// Only ON_RESUME is forwarded, so the view model hears each time the screen returns to
			// view; every other lifecycle event is ignored.
			Lifecycle.Event.ON_RESUME -> viewModel.setAction(ProfileContract.ProfileAction.OnResumeProfileScreen)
			else -> {}
		}
	}

	val profileNavController = rememberNavController()
	// The title is kept in remembered state so that the back-stack collector below can change it
	// and recompose the Text; this initial value shows until the first back-stack entry is
	// emitted.
	val topBarTitle = remember {
		mutableIntStateOf(R.string.settings_profile)
	}
	val focusManager = LocalFocusManager.current

	Column(
		modifier = modifier,
	) {
		TopAppBar(
			elevation = 0.dp,
			backgroundColor = Color.Transparent,
			modifier = Modifier.background(Color.Transparent),
		) {
			IconButton(
				onClick = {
					// On the first profile page, back leaves the profile flow entirely
					if (profileNavController.currentDestination?.route == ProfileRoute.PERSONAL_INFO.value) {
						settingsNavController.popBackStack()
					} else {
						// On any deeper page, back pops only the nested graph. Focus is then
						// cleared with force so an edit field loses focus as the page changes.
						profileNavController.popBackStack()
					}
					focusManager.clearFocus(true)
				},
				content = {
					ZinwaveIcons.Close()
				},
			)
			Text(
				text = stringResource(topBarTitle.intValue),
				fontSize = 22.sp,
				fontWeight = FontWeight.Medium,
				color = accent3,
			)
		}

		// All four destinations get the same state object and the same action sink, so values held
		// in the view model persist while moving between pages.
		NavHost(
			navController = profileNavController,
			startDestination = ProfileRoute.PERSONAL_INFO.value,
			modifier = Modifier.background(
				brush = Brush.verticalGradient(
					colors = listOf(background2, background3),
				),
			),
		) {
			composable(ProfileRoute.PERSONAL_INFO.value) {
				PersonalInfoScreenContent(
					state = state,
					setAction = viewModel::setAction,
				)
			}
			composable(ProfileRoute.CHANGE_PERSONAL_INFO.value) {
				ChangePersonalInfoScreenContent(
					state = state,
					setAction = viewModel::setAction,
					focusManager = focusManager,
				)
			}
			composable(ProfileRoute.CHANGE_EMAIL.value) {
				ChangeEmailScreenContent(
					state = state,
					setAction = viewModel::setAction,
					focusManager = focusManager,
				)
			}
			composable(ProfileRoute.CHANGE_PASSWORD.value) {
				ChangePasswordScreenContent(
					state = state,
					setAction = viewModel::setAction,
					focusManager = focusManager,
				)
			}
		}
	}
	// Keyed on the message text, so the toast shows once per new message; an empty message shows
	// nothing, and the same text arriving twice in a row does not restart the effect.
	LaunchedEffect(state.globalErrorMessage) {
		if (state.globalErrorMessage.isNotEmpty()) {
			Toast.makeText(activity.applicationContext, state.globalErrorMessage, Toast.LENGTH_LONG).show()
		}
	}
	// On the personal info page the title becomes settings_title and on every other route
	// settings_profile, recomputed on each back-stack change.
	LaunchedEffect(profileNavController) {
		profileNavController.currentBackStackEntryFlow.collect { backStackEntry ->
			topBarTitle.intValue =
				if (backStackEntry.destination.route == ProfileRoute.PERSONAL_INFO.value) {
					R.string.settings_title
				} else {
					R.string.settings_profile
				}
		}
	}

	com.norrivan.presentationcommon.components.HandleEffects { effect ->
		effect.handleEffect(
			navController = profileNavController,
			activity = activity,
		)
	}
}

/**
 * Each navigation effect pushes a new entry with default options. For example,
 * NavigateToPersonalInfoScreen from the email page leaves that page beneath a second personal info
 * entry, and back on that entry then leaves the profile flow.
 */
private fun ProfileContract.ProfileEffect.handleEffect(navController: NavController, activity: Activity?) {
	when (this) {
		is ProfileContract.ProfileEffect.NavigateToChangeProfileInfoScreen -> {
			navController.navigate(ProfileRoute.CHANGE_PERSONAL_INFO.value)
		}

		is ProfileContract.ProfileEffect.NavigateToChangeEmailScreen -> {
			navController.navigate(ProfileRoute.CHANGE_EMAIL.value)
		}

		is ProfileContract.ProfileEffect.NavigateToChangePasswordScreen -> {
			navController.navigate(ProfileRoute.CHANGE_PASSWORD.value)
		}

		is ProfileContract.ProfileEffect.NavigateToPersonalInfoScreen -> {
			navController.navigate(ProfileRoute.PERSONAL_INFO.value)
		}

		is ProfileContract.ProfileEffect.CloseScreen -> {
			// Finishes the activity with result code 1 and the shouldTakeUserToStartup flag; a
			// null activity makes both calls no-ops.
			val intent = Intent().putExtra("shouldTakeUserToStartup", true)
			activity?.setResult(1, intent)
			activity?.finish()
		}
	}
}
