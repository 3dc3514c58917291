/*
 * Broadcasts pairs of a string and a CollectionItemType to every active collector of resultFlow.
 */
package com.norrivan.presentationcommon

import com.norrivan.domain.model.CollectionItemType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PlayerResultHandler {
    /**
     * With no replay or buffer, emit waits for subscribers, and a pair emitted while none are
     * collecting is lost.
     */
    private val _resultsFlow = MutableSharedFlow<Pair<String, CollectionItemType>>()
    val resultFlow: SharedFlow<Pair<String, CollectionItemType>> = _resultsFlow.asSharedFlow()

    suspend fun postResult(pair: Pair<String, CollectionItemType>) {
        _resultsFlow.emit(pair)
    }
}
