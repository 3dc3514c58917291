/*
 * Keeps one composable lambda that shows the change-personal-info title in a singleton object, so
 * callers reuse that same lambda rather than creating one each time.
 */
package com.norrivan.presentation.settings.profile.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

/**
 * Holds the shared composable lambda that renders the personal info screen title.
 */
@Suppress(
    "ktlint:standard:function-naming",
    "ktlint:standard:property-naming",
    "ktlint:standard:max-line-length",
)
object `ComposableSingletons$ProfileScreenKt` {
    internal val `lambda$2008867151`: @Composable () -> Unit =
        @Composable {
            // The title text is resolved during composition, so it follows the current resource
            // configuration.
            SettingsTopAppBarTitle(stringResource(R.string.change_personal_info_screen_title))
        }
}
