/*
 * Records the newly selected pager index and restarts the auto-slide timer. The pending job is
 * cancelled, and a new one, kept in autoSlideJob, advances the pager from this index once the
 * delay ends.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun collectionItemIndexChanged(
    launchScope: CoroutineScope,
    collectionItemIndex: MutableIntState,
    autoSlideJob: MutableState<Job?>,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    collectionItemsSize: MutableIntState,
    index: Int
) {
    collectionItemIndex.intValue = index

    // 取消上一次的自动轮播
    autoSlideJob.value?.cancel()

    // 调度下一次轮播
    autoSlideJob.value = launchScope.launch {
        // autoSlideJob holds only the latest job, so repeated calls restart the wait instead of
        // stacking several slides.
        autoSlideAfterDelay(coroutineScope, pagerState, index, collectionItemsSize)
    }
}
