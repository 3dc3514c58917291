/*
 * Lists the eight colors callers may pick for caption text, background and window.
 */
package com.amazon.video.sdk.stream

enum class TimedTextColor {
    WHITE,
    BLACK,
    RED,
    GREEN,
    BLUE,
    YELLOW,
    MAGENTA,
    CYAN
}
