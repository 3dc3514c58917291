/*
 * Posts the notice action as a result first, then emits that same action on model.navigateBack.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.presentationcommon.PlayerShowNoticeResultHandler

suspend fun handlePlayFlowActionNotice(playFlowAction: PlayFlowAction, model: MoviePlayerViewModel) {
    // The cast throws ClassCastException unless a ShowNoticePlayFlow is passed.
    PlayerShowNoticeResultHandler.postResult(playFlowAction as ShowNoticePlayFlow)
    model.navigateBack.emit(playFlowAction)
}
