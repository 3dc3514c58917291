/*
 * Lists the outline or shadow styles offered for caption characters.
 */
package com.amazon.video.sdk.stream

enum class TimedTextCharacterEdgeType {
    NONE,
    RAISED,
    DEPRESSED,
    UNIFORM,
    LEFT_DROP_SHADOW,
    RIGHT_DROP_SHADOW
}
