/*
 * Holds one composable lambda that renders ChangePlanTitle with the fixed English text "Change
 * Plan" rather than a string resource.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsChangePlanTitle {
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            ChangePlanTitle(title = "Change Plan")
        }
}
