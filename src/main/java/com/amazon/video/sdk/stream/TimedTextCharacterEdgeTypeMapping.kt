/*
 * Pairs each public caption edge style with the EdgeRenderer type of the same constant name, so
 * valueOf on a style's name finds its renderer type. A new style needs an entry here.
 */
package com.amazon.video.sdk.stream

import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer

internal enum class TimedTextCharacterEdgeTypeMapping(internal val edgeType: EdgeRenderer.EdgeType) {
    NONE(EdgeRenderer.EdgeType.NONE),
    RAISED(EdgeRenderer.EdgeType.RAISED),
    DEPRESSED(EdgeRenderer.EdgeType.DEPRESSED),
    UNIFORM(EdgeRenderer.EdgeType.UNIFORM),
    LEFT_DROP_SHADOW(EdgeRenderer.EdgeType.LEFT_DROP_SHADOW),
    RIGHT_DROP_SHADOW(EdgeRenderer.EdgeType.RIGHT_DROP_SHADOW)
}
