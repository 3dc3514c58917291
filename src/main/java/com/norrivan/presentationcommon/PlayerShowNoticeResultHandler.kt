/*
 * Global mailbox passing notice results from postResult to a collector of resultFlow.
 */
package com.norrivan.presentationcommon

import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object PlayerShowNoticeResultHandler {
    /**
     * CONFLATED keeps only the newest unread result, so send never suspends, and receiveAsFlow
     * gives each result to just one collector.
     */
    private val _resultsFlow = Channel<ShowNoticePlayFlow>(Channel.CONFLATED)
    val resultFlow: Flow<ShowNoticePlayFlow> = _resultsFlow.receiveAsFlow()

    suspend fun postResult(action: ShowNoticePlayFlow) {
        _resultsFlow.send(action)
    }
}
