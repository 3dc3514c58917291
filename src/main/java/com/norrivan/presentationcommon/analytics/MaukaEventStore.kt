/*
 * Sends logged events through a shared flow with no replay, so only collectors that are already
 * subscribed receive them.
 */
package com.norrivan.presentationcommon.analytics

import com.norrivan.domain.analytics.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class MaukaEventStore : EventStore {
    private val _data = MutableSharedFlow<Event>()
    override val event: Flow<Event> = _data.asSharedFlow()
    override fun log(event: Event) {
        // Emitting from a new IO coroutine keeps log from blocking its caller while emit suspends.
        CoroutineScope(Dispatchers.IO).launch {
            _data.emit(event)
        }
    }
}
