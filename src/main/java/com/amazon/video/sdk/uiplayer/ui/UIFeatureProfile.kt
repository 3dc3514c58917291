package com.amazon.video.sdk.uiplayer.ui

/**
 * UIPlayer features that can be enabled/disabled based on the Profile
 */
enum class UIFeatureProfile(val value: String) {
    /**
     * Each profile carries its lowercase name as value, e.g. FULL is "full".
     */
    FULL("full"),

    LIMITED("limited")
}
