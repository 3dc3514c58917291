/*
 * Declares the contract for turning playback diagnostics into display strings. One method builds a
 * full report from a data collector, device resources and the streaming playback config. Each of
 * the others renders one piece of text from only the inputs it takes. The interface holds no
 * state, so every result depends only on the arguments passed.
 */
package com.amazon.avod.playback.smoothstream.diagnostics

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig
import com.amazon.avod.playback.capability.DeviceResources

/**
 * handles all [DiagnosticsTextFormatter] formatting
 */
interface DiagnosticsTextFormatter {
    /**
     * formats diagnostics data into a string
     */
    fun formattedDiagnosticsString(collector: DiagnosticDataCollector, deviceResources: DeviceResources, playbackConfig: SmoothStreamingPlaybackConfig): String

    fun formattedCdnInfoText(collector: DiagnosticDataCollector): String

    /**
     * Takes a bare count rather than the collector, so the caller must read the buffering count
     * first.
     */
    fun formattedBufferingCountText(bufferingCount: Int): String

    fun formattedAudioStreamText(collector: DiagnosticDataCollector): String

    fun formattedVideoStreamText(collector: DiagnosticDataCollector, deviceResources: DeviceResources): String

    /**
     * Manufacturer and model arrive as separate strings, not as device resources.
     */
    fun formattedDeviceModelText(deviceManufacturer: String, deviceModelName: String): String

    /**
     * Takes the same device resources and config pair as the full report.
     */
    fun formattedContentTypeText(deviceResources: DeviceResources, playbackConfig: SmoothStreamingPlaybackConfig): String

    fun formattedDeliveryProtocolText(contentSessionContext: ContentSessionContext): String

    fun formattedManifestUrlText(contentSessionContext: ContentSessionContext): String

    fun formattedManifestTypeText(contentSessionContext: ContentSessionContext): String

    fun formattedSessionTypeText(contentSessionContext: ContentSessionContext): String

    fun formattedLiveLookbackMetadataText(collector: DiagnosticDataCollector): String

    fun formattedDroppedFramesText(collector: DiagnosticDataCollector): String

    /**
     * Combines session context with device resources, unlike the other session-only methods.
     */
    fun formattedHeuristicText(contentSessionContext: ContentSessionContext, deviceResources: DeviceResources): String

    fun formattedDeviceProfileNameText(deviceResources: DeviceResources): String

    fun formattedUpscalerDiagnosticText(collector: DiagnosticDataCollector): String

    fun formattedJavaHeapText(deviceResources: DeviceResources): String

    fun formattedNativeHeapText(deviceResources: DeviceResources): String

    fun formattedRendererFPSText(collector: DiagnosticDataCollector): String

    fun formattedRendererDrmSchemeText(collector: DiagnosticDataCollector): String
}
