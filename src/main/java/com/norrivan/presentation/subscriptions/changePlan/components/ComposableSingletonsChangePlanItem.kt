/*
 * Holds one reusable composable lambda that stacks two ChangePlanItem renderings in a left-aligned
 * column with 12 dp gaps. The first comes from a CurrentPlan and the second from an
 * AlternativePlan with isSelected false, each built from fixed literal product data.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.norrivan.domain.model.AlternativePlan
import com.norrivan.domain.model.CurrentPlan
import com.norrivan.domain.model.Plan
import com.norrivan.domain.model.Product

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsChangePlanItem {
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The second constructor parameter is left at its default value
                val plan: Plan =
                    CurrentPlan(
                        "Current plan",
                        product = Product("basic.monthly.20190715", "Monthly Monthly Monthly Monthly", "month", "$5.99"),
                    )

                // Both calls pass an empty trailing lambda, so nothing happens through it here;
                // the two calls differ only in the plan and in their second and third positional
                // arguments.
                ChangePlanItem(plan, 0, true, {})

                // Typing it as Plan lets both values go through the same ChangePlanItem parameter.
                val plan1: Plan =
                    AlternativePlan(
                        "",
                        product = Product("goxx00_61499_62999_220315", "Bi-Annually", "6 months", "$30"),
                        isSelected = false,
                    )

                ChangePlanItem(plan1, 1, false, {})
            }
        }
}
