/*
 * Kind of operation a heuristics content item is requested for.
 */
package com.amazon.video.sdk.heuristics

enum class HeuristicsOperationType {
    START,
    PRELOAD,
    CACHE,
    UNKNOWN
}
