/*
 * Keeps a composable lambda that draws SubscriptionTextWithLabel with a fixed label, value and
 * value content.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.runtime.Composable

internal val subscriptionTextWithLabelSample: @Composable() () -> Unit = @Composable {
    SubscriptionTextWithLabel(
        labelText = "Provider",
        value = "Android",
        valueContent = "Google"
    )
}
