package com.norrivan.presentation.choosePlan.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

/**
 * The title text comes from string resources, so it follows the device locale.
 */
val NewChoosePlanTitle: @Composable () -> Unit = {
    SettingsTopAppBarTitle(stringResource(R.string.choose_plan_title))
}
