package com.norrivan.domain.interactor

import com.norrivan.domain.playFlowActions.PlayFlowAction

/**
 * Emits the next play-flow action for a playlist.
 */
interface PlayFlowInteractor : UseCaseInteractor<PlayFlowAction, PlayFlowParams>
