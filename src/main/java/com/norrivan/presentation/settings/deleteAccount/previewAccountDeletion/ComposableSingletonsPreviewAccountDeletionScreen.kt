package com.norrivan.presentation.settings.deleteAccount.previewAccountDeletion

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

/**
 * Keeps one shared title lambda; the delete_account string is read on each composition, so it
 * follows locale changes.
 */
object `ComposableSingletons$PreviewAccountDeletionScreenKt` {
    // Top app bar title shown on the account deletion preview screen
    internal val `lambda$123796007`: @Composable () -> Unit = {
        SettingsTopAppBarTitle(stringResource(R.string.delete_account))
    }
}
