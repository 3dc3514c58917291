package com.amazon.video.sdk.player.reporting.interfacebody

/**
 * Enumerates the types of static assets that can be displayed during video playback.
 */
enum class StaticAssetType {
    /**
     * Represents a standard pause advertisement.
     */
    StandardPauseAd,

    /**
     * Represents an interactive pause advertisement.
     */
    InteractivePauseAd,

    /**
     * Represents a slate asset
     */
    Slate
}
