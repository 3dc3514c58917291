/*
 * Font size choices that callers can set in TimedTextConfig.
 */
package com.amazon.video.sdk.stream

enum class TimedTextFontSize {
    SMALL,
    MEDIUM,
    LARGE,
    EXTRALARGE,
}
