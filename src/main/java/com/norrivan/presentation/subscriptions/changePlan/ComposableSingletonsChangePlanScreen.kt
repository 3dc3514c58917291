/*
 * Stores the change-plan top bar title as a composable lambda that passes the localized
 * change-plan title string to the shared settings title component.
 */
package com.norrivan.presentation.subscriptions.changePlan

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

internal val changePlanTopBarTitle: @Composable () -> Unit = {
    SettingsTopAppBarTitle(title = stringResource(R.string.settings_change_plan_title))
}
