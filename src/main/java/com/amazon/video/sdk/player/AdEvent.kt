package com.amazon.video.sdk.player

/**
 * Model for the different possible ad events within the player.
 */
enum class AdEvent {
    /**
     * This is the only value, so a when over AdEvent is exhaustive with a single branch.
     */
    CLICK_THROUGH,
}
