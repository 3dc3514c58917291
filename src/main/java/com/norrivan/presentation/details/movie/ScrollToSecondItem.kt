/*
 * Instantly jumps a lazy list to index 1; call from a coroutine.
 */
package com.norrivan.presentation.details.movie

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToSecondItem(lazyColumnState: LazyListState) {
    lazyColumnState.scrollToItem(1)
}
