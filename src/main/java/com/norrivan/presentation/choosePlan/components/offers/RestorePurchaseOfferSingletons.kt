/*
 * Holds a fixed composable lambda that renders RestorePurchaseOffer with set title and subtitle
 * text, an action that does nothing, a 120 dp height and a last positional false argument; being
 * private, only this file can reach it.
 */
package com.norrivan.presentation.choosePlan.components.offers

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.choosePlan.ChoosePlanOffer

// Private object to hold the sample restore-purchase offer content.
private object RestorePurchaseOfferSingletons {
    val restorePurchaseOfferSample: @Composable () -> Unit = @Composable {
        // The trailing false is positional, which Kotlin accepts only because the named arguments
        // before it stay in their declared positions.
        RestorePurchaseOffer(
            offer = ChoosePlanOffer.RestorePurchaseOffer(
                title = "Restore Your Subscription",
                subtitle = "We found an existing subscription linked to this device"
            ),
            setAction = {},
            modifier = Modifier.height(120.dp),
            false,
        )
    }
}
