/*
 * Pairs each caption color with the Android color int of the same constant name.
 */
package com.amazon.video.sdk.stream

import android.graphics.Color

internal enum class TimedTextColorMapping(val color: Int) {
    WHITE(Color.WHITE),
    BLACK(Color.BLACK),
    RED(Color.RED),
    GREEN(Color.GREEN),
    BLUE(Color.BLUE),
    YELLOW(Color.YELLOW),
    MAGENTA(Color.MAGENTA),
    CYAN(Color.CYAN)
}
