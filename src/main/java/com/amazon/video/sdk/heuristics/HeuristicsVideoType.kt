/*
 * Video category a heuristics content item is tagged with.
 */
package com.amazon.video.sdk.heuristics

enum class HeuristicsVideoType {
    LIVE,
    VOD,
    TRAILER,
    CLIP,
    UNKNOWN
}
