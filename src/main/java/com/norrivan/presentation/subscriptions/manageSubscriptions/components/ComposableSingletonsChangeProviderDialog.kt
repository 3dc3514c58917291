/*
 * Holds a composable lambda that draws ChangeProviderDialog with a fixed provider-removal warning
 * and an action callback that does nothing.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.runtime.Composable

internal val changeProviderDialogSample: @Composable() () -> Unit = @Composable {
    ChangeProviderDialog(
        message = "The subscription provider currently associated with your ExampleFlix account will be removed to proceed with this change. If you have an active subscription, it will not be canceled..",
        setAction = {  }
    )
}
