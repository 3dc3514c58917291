/*
 * Waits five seconds, then starts a coroutine in coroutineScope that scrolls the pager to the page
 * after index.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun autoSlideAfterDelay(
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    index: Int,
    collectionItemsSize: MutableIntState
) {
    // This wait runs in the caller's coroutine, so cancelling that job during the delay stops the
    // slide before it starts.
    delay(5000)
    // The new coroutine's parent is coroutineScope's job, not the caller's, so cancelling the
    // caller after the delay does not stop the scroll.
    coroutineScope.launch {
        scrollToNextPageAndCancel(this, pagerState, index, collectionItemsSize)
    }
}
