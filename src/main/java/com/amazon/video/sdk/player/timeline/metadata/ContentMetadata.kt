/*
 * Models the metadata a timeline item carries as a sealed hierarchy, so a when over
 * ContentMetadata covers ad, slate and feature cases exhaustively.
 */
package com.amazon.video.sdk.player.timeline.metadata

import com.amazon.avod.ads.api.Extension
import com.amazon.avod.xray.XRayFragmentBase
import com.google.common.collect.Lists

sealed class ContentMetadata {

    /**
     * All fields have defaults, so AdMetadata() is valid; each instance gets its own new Guava
     * ArrayList for extensions.
     */
    data class AdMetadata(
        val showCountdownTimer: Boolean = true,
        val skipOffset: Long? = null,
        val showSkipCountdownTimer: Boolean? = null,
        val clickThroughUri: String? = null,
        val extensions: List<Extension> = Lists.newArrayList(),
        val offsetInMs: Long = 0
    ) : ContentMetadata()

    data class SlateModel(
        val url: String,
        val fallbackUrl: String?
    ) : ContentMetadata()

    data class FeatureMetadata(
        val timecodeEvents: List<TimecodeEvent>,
        val xrayMetadata: XRayFragmentBase?,
        val multiviewMetadata: MultiviewMetadataModel?,
        val isLiveLinear: Boolean,
        val sessionId: String?
    ) : ContentMetadata()
}
