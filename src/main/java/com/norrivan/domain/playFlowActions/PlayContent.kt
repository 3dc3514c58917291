package com.norrivan.domain.playFlowActions

/**
 * Needs a non-empty token; apart from MOVIE and EPISODE, only live content qualifies.
 */
fun PlayContent.shouldSendHeartbeat(): Boolean {
    return heartbeatToken.isNotEmpty() && (
            type == PlayContentType.MOVIE ||
                    type == PlayContentType.EPISODE ||
                    isLive
            )

}
