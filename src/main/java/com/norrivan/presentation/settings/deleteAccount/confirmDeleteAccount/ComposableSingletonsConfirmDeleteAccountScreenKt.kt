/*
 * Holds a shared composable lambda that draws the settings top app bar title with the
 * account-deletion string.
 */
package com.norrivan.presentation.settings.deleteAccount.confirmDeleteAccount

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.components.SettingsTopAppBarTitle

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsConfirmDeleteAccountScreenKt {

    // Top app bar title of the confirm delete account screen
    internal val `lambda$-2056705143`: @Composable () -> Unit = {
        SettingsTopAppBarTitle(stringResource(R.string.delete_account_deletion))
    }
}
