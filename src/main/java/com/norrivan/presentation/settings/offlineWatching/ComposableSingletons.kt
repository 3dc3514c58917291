package com.norrivan.presentation.settings.offlineWatching

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

// Top app bar title of the offline viewing settings screen
internal val offlineViewingTitle: @Composable () -> Unit = @Composable {
	val string = R.string.offline_viewing
	// stringResource resolves the text during composition, so the title follows the current locale
	// and configuration.
	SettingsTopAppBarTitle(stringResource(string))
}
