/*
 * After a five-second wait, moves the pager one page on from index, wrapping after the last page,
 * by launching advanceToNextPage in coroutineScope.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun autoSlideAfterDelay(
    coroutineScope: CoroutineScope,
    horizontalPagerState: PagerState,
    index: Int,
    collectionItemsSizeState: MutableIntState
) {
    // Cancelling the caller during this wait stops the advance before anything is launched.
    delay(5000L)
    coroutineScope.launch {
        advanceToNextPage(horizontalPagerState, index, collectionItemsSizeState)
    }
}
