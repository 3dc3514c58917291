package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig
import com.amazon.avod.experiments.MobileWeblab
import com.amazon.avod.experiments.WeblabTreatment
import com.amazon.avod.util.PlayerDLog

/**
 * Streaming retention policy for live content.
 * FIXED_DURATION_SLIDING_WINDOW uses a sliding window of fixed size around PlayHead.
 * DYNAMIC_DURATION_SLIDING_WINDOW uses a sliding window with back buffer of fixed size and front buffer of dynamic size around PlayHead.
 * ASCENDING_LIVE_EDGE_SLIDING_WINDOW uses a sliding window whose end only moves forward with the live edge.
 */
enum class LiveRetentionPolicy {
    FIXED_DURATION_SLIDING_WINDOW,
    DYNAMIC_DURATION_SLIDING_WINDOW,
    ASCENDING_LIVE_EDGE_SLIDING_WINDOW;

    companion object {
        fun getLiveRetentionPolicy(config: SmoothStreamingPlaybackConfig, webLab: MobileWeblab?): LiveRetentionPolicy {
            // An enabled config choice takes precedence over the weblab.
            if (config.isLiveRetentionPolicyConfigEnabled) {
                try {
                    // valueOf is case-sensitive, so the value must exactly match a constant name.
                    return valueOf(config.liveRetentionPolicy)
                } catch (e: IllegalArgumentException) {
                    // An unmapped name does not fall back to the weblab. It drops through to the
                    // default below.
                    PlayerDLog.warnf("Unable to map " + config.liveRetentionPolicy + " string to LiveRetentionPolicy enum")
                }
            } else if (webLab != null) {
                // Any treatment other than T1 or T2, including control, gives the fixed window.
                when (webLab.currentTreatment) {
                    WeblabTreatment.T1 -> return DYNAMIC_DURATION_SLIDING_WINDOW
                    WeblabTreatment.T2 -> return ASCENDING_LIVE_EDGE_SLIDING_WINDOW
                    else -> return FIXED_DURATION_SLIDING_WINDOW
                }
            }
            // This is reached when the config is disabled and there is no weblab, or when the
            // config name is invalid.
            return if (config.useDynamicFrontBufferForLiveStreaming()) DYNAMIC_DURATION_SLIDING_WINDOW else FIXED_DURATION_SLIDING_WINDOW
        }
    }
}
