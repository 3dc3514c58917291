/*
 * Keeps a composable lambda that draws SubscriptionsTitle with one fixed title string.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.runtime.Composable

internal val subscriptionsTitleSample: @Composable() () -> Unit = @Composable {
    SubscriptionsTitle(
        title = "Manage Subscription"
    )
}
