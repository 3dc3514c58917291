/*
 * Records the page index, cancels any timer held in autoSlideJobState and starts a new one in the
 * receiver scope, so repeated calls within five seconds leave only the latest timer to advance the
 * pager.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
internal fun CoroutineScope.restartAutoSlide(
    index: Int,
    collectionItemIndexState: MutableIntState,
    autoSlideJobState: MutableState<Job?>,
    coroutineScope: CoroutineScope,
    horizontalPagerState: PagerState,
    collectionItemsSizeState: MutableIntState
) {
    collectionItemIndexState.intValue = index
    // Cancelling before relaunching keeps the old timer from advancing the pager as well.
    autoSlideJobState.value?.cancel()
    autoSlideJobState.value = launch {
        autoSlideAfterDelay(
            coroutineScope = coroutineScope,
            horizontalPagerState = horizontalPagerState,
            index = index,
            collectionItemsSizeState = collectionItemsSizeState
        )
    }
}
