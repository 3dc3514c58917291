/*
 * Playback use cases a heuristics content item can belong to.
 */
package com.amazon.video.sdk.heuristics

enum class HeuristicsSupportedUseCases {
    QUICK_CLIPS,
    VIDEO_FORWARD
}
