/*
 * Scrolls the pager one page past index, wrapping around, then cancels the scope it was given.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun scrollToNextPageAndCancel(
    scope: CoroutineScope,
    pagerState: PagerState,
    index: Int,
    collectionItemsSize: MutableIntState
) {
    // The size must be nonzero, or the modulo throws. For example, index 4 with size 5 gives page
    // 0.
    val nextPage = (index + 1) % collectionItemsSize.intValue

    pagerState.animateScrollToPage(nextPage)

    // From autoSlideAfterDelay, this scope belongs to the launched coroutine, so that coroutine
    // ends itself once the animation finishes.
    scope.cancel()
}
