/*
 * Holds three composable lambdas as shared values: one draws nothing, one shows a fixed OK label
 * styled from the current theme, and one shows the delete-account title through the settings top
 * bar title component.
 */
package com.norrivan.presentation.settings.deleteAccount.confirmationNotice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

object `ComposableSingletons$ConfirmationNoticeScreenKt` {
    /**
     * Emits no UI when invoked.
     */
    internal val `lambda$_990407227`: @Composable () -> Unit = { ->
        // no body
    }
    /**
     * Needs a RowScope receiver, so only row-scoped slots can take it; its text is a literal, not
     * a string resource.
     */
    internal val `lambda$391967492`: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "OK", 
            style = MaterialTheme.typography.headlineSmall, 
            color = MaterialTheme.colorScheme.secondary
        )
    }
    /**
     * Looks up the title string during composition, so it follows the current locale.
     */
    internal val `lambda$692999603`: @Composable () -> Unit =
        { ->
        SettingsTopAppBarTitle(stringResource(R.string.delete_account))
    }
}
