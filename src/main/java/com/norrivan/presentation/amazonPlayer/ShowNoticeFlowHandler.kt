/*
 * Handles a notice play-flow action by posting it through PlayerShowNoticeResultHandler and then
 * emitting a ClosePlayer effect.
 */
package com.norrivan.presentation.amazonPlayer

import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.presentationcommon.PlayerShowNoticeResultHandler

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun handleShowNoticeFlow(
    playFlowAction: PlayFlowAction,
    setEffect: (() -> AmazonPlayerContract.AmazonPlayerEffect) -> Unit
) {
    // If the action is not a ShowNoticePlayFlow, this cast throws ClassCastException and no close
    // effect is sent.
    PlayerShowNoticeResultHandler.postResult(playFlowAction as ShowNoticePlayFlow)
    setEffect { AmazonPlayerContract.AmazonPlayerEffect.ClosePlayer }
}
