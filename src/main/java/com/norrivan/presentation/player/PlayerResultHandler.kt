/*
 * Keeps one app-wide shared flow for player results. The flow has no replay or buffer, so
 * postResult suspends until every current subscriber has taken the value. A result posted while
 * nobody collects is dropped.
 */
package com.norrivan.presentation.player

import com.norrivan.domain.model.CollectionItemType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Relays results from the player to other screens.
 */
object PlayerResultHandler {
    private val _resultsFlow = MutableSharedFlow<Pair<String, CollectionItemType>>()
    val resultFlow: SharedFlow<Pair<String, CollectionItemType>> = _resultsFlow.asSharedFlow()

    suspend fun postResult(pair: Pair<String, CollectionItemType>) {
        _resultsFlow.emit(pair)
    }
}
