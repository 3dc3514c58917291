/*
 * Holds reusable composable lambdas for My List tab grid items, either skeleton placeholder cells
 * or a bottom spacer. Being object fields, each lambda is one shared instance across
 * recompositions.
 */
@file:Suppress("ktlint")

package com.norrivan.presentation.myList.myListTab.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.norrivan.presentation.R

internal object ComposableSingletonsMyListTabScreenContentKt {
    val `lambda$-1655502498`: @Composable LazyGridItemScope.() -> Unit = {
        MyListSkeletonItem()
    }

    /**
     * Adds empty space as tall as the bottom_navigation_height dimension resource.
     */
    val `lambda$785721474`: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(
                dimensionResource(R.dimen.bottom_navigation_height)
            )
        )
    }

    /**
     * Takes an Int index but ignores it, so every indexed cell draws the same skeleton.
     */
    val `lambda$495305954`: @Composable LazyGridItemScope.(Int) -> Unit = {
        MyListSkeletonItem()
    }
}
