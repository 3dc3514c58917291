/*
 * Internal scale factors that share their names with TimedTextFontSize entries.
 */
package com.amazon.video.sdk.stream

internal enum class TimedTextFontSizeMapping(internal val size: Float) {
    SMALL(0.5f),
    MEDIUM(1.0f),
    LARGE(1.5f),
    EXTRALARGE(2.0f)
}
