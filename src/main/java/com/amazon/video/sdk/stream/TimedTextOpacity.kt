/*
 * Opacity levels for text, background and window in TimedTextConfig.
 */
package com.amazon.video.sdk.stream

enum class TimedTextOpacity {
    TRANSPARENT,
    SEMITRANSPARENT,
    NORMAL,
}
