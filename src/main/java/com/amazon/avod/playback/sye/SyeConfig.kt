/*
 * Turns the app-level SyeConfig into a SyePlayerConfig made of two parts: a typed PlayerConfig
 * whose fields are assigned directly, and a string-keyed extension map. The map is built from a
 * common block plus one of two blocks that fill the same ten keys with either multiview or
 * single-view values, chosen by isMultiView. isUhd only reaches the expected video width and
 * height entries. Each call builds new objects and keeps no state between calls.
 */
package com.amazon.avod.playback.sye

import com.amazon.avod.util.SyeConfig
import com.amazon.sye.PlayerConfig
import com.amazon.sye.player.SyePlayerConfig

/**
 * Joins the [com.amazon.avod.util.SyeConfig] options into a
 * [com.amazon.sye.player.SyePlayerConfig]
 */
fun SyeConfig.toSyePlayerConfig(
    isMultiView: Boolean,
    useOptimizedContentMode: Boolean,
    isUhd: Boolean
): SyePlayerConfig {
    // PlayerConfig fields not assigned below keep whatever its constructor gives them.
    val config = PlayerConfig()

    // Fields that are being populated directly in Config object
    config.playingStallThresholdMillis = playingStallThresholdMillis
    config.stallPlayingThresholdMillis = stallPlayingThresholdMillis
    config.deferAudioVideoStreamChangeCallbacks = deferAudioVideoStreamChangeCallbacks
    config.supportsAudioSampleReplace = supportsAudioSampleReplace
    // One dequeue margin value from the config feeds both the audio and the video margin.
    config.audioSampleDequeueMarginMillis = audioVideoSampleDequeueMarginMillis
    config.videoSampleDequeueMarginMillis = audioVideoSampleDequeueMarginMillis

    // Fields that will be used in config extension map
    val commonConfig = buildMap<String, Any> {
        // These entries are sent the same way whether or not playback is multiview.
        put("continuePlaybackInBackground", continuePlayInBackground)
        put("dynamicAudioLatencyCompensation", dynamicAudioLatencyCompensation)
        put("smoothFrameRenderingWithFixedOffset", smoothFrameRenderingWithFixedOffset)
        put("renderLatencyCompensation", renderLatencyCompensation)
        put("slowDeviceMode", slowDeviceMode)
        put("useDynamicLatencyCompensationEC3", useDynamicLatencyCompensationEC3)
        put("reuseVideoDecoder", reuseVideoDecoder)
        put("verboseAvSyncLogging", verboseAvSyncLogging)
        put("useAverageHwLatency", useAverageHwLatency)
        put("maxRenderLatencyMs", maxRenderLatencyMs)
        put("maxDropLimitVideo", maxDropLimitVideo)
        put("useDolbyVision", shouldPreferDolbyVisionDecoder())
        put("useOptimizedContentMode", useOptimizedContentMode)
        put("hevcMinInputBufferSize2Mb", shouldUseHevcMinInputBufferSize2Mb())
        put("useAverageHwLatencyForAudio", useAverageHwLatencyForAudio)
    }

    // Both branches put the same ten keys, so the merged map has the same key set either way and
    // only the values differ, for example asyncAudioMode comes from asyncAudioModeInMultiview or
    // from asyncAudioMode.
    val multiViewSpecificConfig = if (isMultiView) buildMap<String, Any> {
        put("asyncAudioMode", asyncAudioModeInMultiview)
        put(
            "useSeparateHandlersForDecodingAndRendering",
            useSeparateHandlersForDecodingAndRenderingInMultiview
        )
        put(
            "useHighPriorityThreadsForDecodingAndRendering",
            useHighPriorityThreadsForDecodingAndRenderingInMultiview
        )
        put(
            "useNonBlockingModeForPartialAudioWrites",
            useNonBlockingModeForPartialAudioWritesInMultiview
        )
        put(
            "audioTrackBufferSizeMultiplicationFactor",
            audioTrackBufferSizeMultiplicationFactorInMultiview
        )
        put("submitVideoLimitMillis", submitVideoLimitMillisInMultiview)
        put("pollHandlerThreadCount", legacyPollHandlerThreadCountInMultiview)
        put(
            "fastAudioFocusSwitchOptimizationEnabled",
            isFastAudioFocusSwitchOptimizationEnabledInMultiview
        )
        // The UHD flag is passed to the getters so the expected size can differ for UHD content.
        put("maxExpectedVideoWidth", getMaxExpectedVideoWidthInMultiview(isUhd))
        put("maxExpectedVideoHeight", getMaxExpectedVideoHeightInMultiview(isUhd))
    } else buildMap<String, Any> {
        put("asyncAudioMode", asyncAudioMode)
        put(
            "useSeparateHandlersForDecodingAndRendering",
            useSeparateHandlersForDecodingAndRendering
        )
        put(
            "useHighPriorityThreadsForDecodingAndRendering",
            useHighPriorityThreadsForDecodingAndRendering
        )
        put("useNonBlockingModeForPartialAudioWrites", useNonBlockingModeForPartialAudioWrites)
        put(
            "audioTrackBufferSizeMultiplicationFactor",
            audioTrackBufferSizeMultiplicationFactor
        )
        put("submitVideoLimitMillis", submitVideoLimitMillis)
        put("pollHandlerThreadCount", legacyPollHandlerThreadCount)
        // Outside multiview this option is always false, whatever the config holds.
        put("fastAudioFocusSwitchOptimizationEnabled", false)
        put("maxExpectedVideoWidth", getMaxExpectedVideoWidth(isUhd))
        put("maxExpectedVideoHeight", getMaxExpectedVideoHeight(isUhd))
    }

    // With map plus, a key present on both sides takes the right-hand value; the two parts share
    // no keys now, so this only matters if a key is added to both.
    val mapConfig = commonConfig + multiViewSpecificConfig

    // The typed config and the extension map travel together in the returned object.
    return SyePlayerConfig(config, mapConfig)
}
