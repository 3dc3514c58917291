/*
 * Relays string messages to collectors of resultFlow through a channel.
 */
package com.norrivan.presentationcommon

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object PlayerKickOutResultHandler {
    /**
     * Because the channel is conflated, send never suspends and a newer message replaces an unread
     * one.
     */
    private val _resultFlow = Channel<String>(Channel.CONFLATED)

    val resultFlow: Flow<String> = _resultFlow.receiveAsFlow()

    suspend fun postResult(message: String) {
        _resultFlow.send(message)
    }
}
