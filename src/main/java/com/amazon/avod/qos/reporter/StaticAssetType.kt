package com.amazon.avod.qos.reporter

/**
 * The type of Static Asset being displayed.
 */
enum class StaticAssetType {
    /**
     * There are two pause-ad kinds, and Slate is the only non-ad asset listed.
     */
    StandardPauseAd,
    InteractivePauseAd,
    Slate
}
