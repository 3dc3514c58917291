package com.norrivan.domain.playFlowActions

/**
 * Playback may continue as it is.
 */
class ContinuePlay : PlayFlowAction
