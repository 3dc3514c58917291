/*
 * Enumerates four timed-text transition mode constants.
 */
package com.amazon.video.sdk.stream

enum class TimedTextTransitionMode {
    NONE,
    POP_ON,
    ROLL_UP,
    PAINT_ON
}
