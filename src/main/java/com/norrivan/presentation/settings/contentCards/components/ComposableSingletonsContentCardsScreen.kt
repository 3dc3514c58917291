/*
 * Holds one composable lambda that draws the settings top-bar title from the notifications string
 * resource, although it sits in the content cards components package.
 */
package com.norrivan.presentation.settings.contentCards.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

object ComposableSingletonsContentCardsScreenKt
{

    internal val lambda = @Composable {


        SettingsTopAppBarTitle(stringResource(id = R.string.settings_notifications))

    }



}
