/*
 * Holds two reusable composable lambdas. The first shows ChangePlanSkeleton with the argument 1;
 * the second runs inside a lazy grid item and draws a full-width EpixSkeleton.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsChangePlanSkeleton {
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            ChangePlanSkeleton(1)
        }

    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-2`: @Composable LazyGridItemScope.(Int) -> Unit =
        @Composable {
            // The Int parameter is ignored, so every item draws the same block. Its height comes
            // from the plan_item_height dimension resource, so it changes whenever that resource
            // changes.
            EpixSkeleton(
                modifier =
                    Modifier
                        .height(dimensionResource(R.dimen.plan_item_height))
                        .fillMaxWidth(),
            )
        }
}
