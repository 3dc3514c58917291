package com.amazon.video.sdk

/**
 * Provider interface for the [AdConfig] used for ad-tracking; the values are returned
 * when [getAdConfig] is called.
 */
interface AdConfigProvider {
    /**
     * Must return a non-null AdConfig; AdConfigData.defaultConfig is available when nothing else
     * applies.
     */
    val adConfig: AdConfig
}
