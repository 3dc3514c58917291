/*
 * Font families that callers can set in TimedTextConfig.
 */
package com.amazon.video.sdk.stream

enum class TimedTextFontStyle {
    DEFAULT,
    MONOSPACE_SERIF,
    PROPORTIONAL_SERIF,
    MONOSPACE_SANS_SERIF,
    PROPORTIONAL_SANS_SERIF,
    CASUAL,
    CURSIVE,
    SMALL_CAPITALS,
}
