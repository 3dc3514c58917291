/*
 * Declares read-only extra player settings that implementations must supply.
 */
package com.amazon.video.sdk.player

interface AdditionalPlayerConfig {

    val clientId: String?

    val showFirstFrameOnLoad: Boolean

    /**
     * Enable debug options.
     */
    val enableDebugOptions: Boolean
}
