/*
 * Stores a composable lambda that draws the settings-style top bar title.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

internal val subscriptionDetailsTopBarTitle: @Composable() () -> Unit = @Composable {
    // The title text comes from the localized manage-subscription string, which resolves only when
    // the lambda runs inside a composition.
    SettingsTopAppBarTitle(title = stringResource(R.string.settings_manage_subscription_title))
}
