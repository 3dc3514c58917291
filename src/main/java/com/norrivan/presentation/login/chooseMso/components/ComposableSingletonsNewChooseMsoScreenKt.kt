/*
 * Holds one shared composable lambda that shows the choose-provider screen title. It reads a
 * string resource and renders it through the settings top-bar title.
 */
package com.norrivan.presentation.login.chooseMso.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

internal object ComposableSingletonsNewChooseMsoScreenKt {
    // Top app bar title of the choose-provider screen
    internal val chooseMsoTitle: @Composable () -> Unit = {
        SettingsTopAppBarTitle(stringResource(R.string.choose_mso_screen_title))
    }
}
