/*
 * Holds one reusable composable lambda that draws the settings-style top app bar title with the
 * FAQ title string.
 */
package com.norrivan.presentation.faq

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

internal object `ComposableSingletons$FaqScreenKt` {
    val `lambda$-1805263118`: @Composable () -> Unit = {
        SettingsTopAppBarTitle(stringResource(R.string.faq_title))
    }
}
