/*
 * Lists the play-flow action types a MediaPlayFlowAction can carry, including NOOP and UNKNOWN.
 */
package com.norrivan.domain.playFlowActions

enum class MediaPlayFlowActionType : ActionType {
    PLAY,
    RESUME,
    SUBSCRIBE,
    START_OVER,
    WATCH_FREE,
    WATCH_TRAILER,
    DOWNLOAD,
    NOOP,
    LOGIN,
    UNKNOWN,
}
