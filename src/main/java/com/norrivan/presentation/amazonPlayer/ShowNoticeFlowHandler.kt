package com.norrivan.presentation.amazonPlayer

import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.presentationcommon.PlayerShowNoticeResultHandler

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun handleShowNoticeFlow(
    playFlowAction: PlayFlowAction,
    model: AmazonPlayerViewModel
) {
    // The cast throws ClassCastException for any other action type, so callers must pass only
    // ShowNoticePlayFlow. The result is posted before the player closes.
    PlayerShowNoticeResultHandler.postResult(playFlowAction as ShowNoticePlayFlow)
    model.setEffect { AmazonPlayerContract.AmazonPlayerEffect.ClosePlayer }
}
