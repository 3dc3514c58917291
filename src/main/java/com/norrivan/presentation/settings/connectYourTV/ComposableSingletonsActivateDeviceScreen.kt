/*
 * Holds one composable lambda that draws the settings top-bar title from the connect-your-TV
 * string resource.
 */
package com.norrivan.presentation.settings.connectYourTV

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

object ComposableSingletonsActivateDeviceScreenKt
{

    internal val lambda = @Composable {


        SettingsTopAppBarTitle(stringResource(id = R.string.settings_connect_your_tv))

    }



}
