package com.norrivan.presentation.choosePlan.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

val ChoosePlanHeaderSkeletonItem: @Composable LazyGridItemScope.() -> Unit = {
    ChoosePlanHeaderSkeleton()
}

/**
 * Every Int gives the same placeholder: a 4:3 box, so a 200dp-wide cell gets 150dp of skeleton,
 * then 24dp of space.
 */
val ChoosePlanSkeletonItem: @Composable LazyGridItemScope.(Int) -> Unit = {
    EpixSkeleton(Modifier.aspectRatio(4 / 3f).fillMaxSize())
    VerticalSpacer24dp()
}
val ChoosePlanFooterSkeletonItem: @Composable LazyGridItemScope.() -> Unit = {
    ChoosePlanFooterSkeleton()
}
