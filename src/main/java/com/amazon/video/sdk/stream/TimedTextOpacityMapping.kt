/*
 * Internal opacity fractions that share their names with TimedTextOpacity entries.
 */
package com.amazon.video.sdk.stream

internal enum class TimedTextOpacityMapping(internal val opacity: Float) {
    TRANSPARENT(0.0f),
    SEMITRANSPARENT(0.5f),
    NORMAL(1.0f)
}
