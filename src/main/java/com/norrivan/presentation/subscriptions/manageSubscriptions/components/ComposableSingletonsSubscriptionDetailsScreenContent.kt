/*
 * Stores a composable lambda that draws one SubscriptionField built from fixed data: a title, a
 * subtitle and a single action item.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions.components

import androidx.compose.runtime.Composable
import com.norrivan.domain.model.SubscriptionAction
import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.model.SubscriptionFieldData

internal val subscriptionFieldSample: @Composable() () -> Unit = @Composable {
    // The action item has type UNKNOWN and empty data, and onActionExecuted ignores whatever it
    // receives, so no handler outside SubscriptionField runs.
    SubscriptionField(
        subscriptionFieldData = SubscriptionFieldData(
            title = "Plan",
            subTitle = "Visit your provider site to manage your plan",
            actionItem = SubscriptionAction(
                title = "Update Provider",
                action = SubscriptionActionType.UNKNOWN,
                data = ""
            )
        ),
        onActionExecuted = {  },
        packShimmerHighlightAnimationWithParent = false,
    )
}
