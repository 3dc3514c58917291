/*
 * Stores the app-bar title as a composable lambda, letting callers pass it as a slot reusing the
 * settings title styling.
 */
package com.norrivan.presentation.login.msoLoginWebView

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

object MsoLoginWebViewComposables {

    val topAppBarTitle = @Composable {
        SettingsTopAppBarTitle(stringResource(R.string.settings_mso_title))
    }
}
