/*
 * Turns the most recently supplied diagnostic collector into display strings, one per overlay line
 * plus a complete summary, by delegating each to a DiagnosticsTextFormatter. The collector sits in
 * one volatile field that updateDiagnostics replaces. Every string method reads that field through
 * format, which yields null until a collector has been set. Device resources and playback config
 * are the shared instances unless the caller passes others. Nothing is cached: each call formats
 * the collector's current state again.
 */
package com.amazon.avod.playback.smoothstream.diagnostics

import android.os.Build
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig
import com.amazon.avod.playback.capability.DeviceResources

/**
 * Default [AmazonPlayerDiagnosticsViewModel]: builds each diagnostics string with [DiagnosticsTextFormatter]
 * from the last collector passed to [updateDiagnostics]. Every string is null until the first update.
 */
class DefaultAmazonPlayerDiagnosticsViewModel @JvmOverloads constructor(
    private val formatter: DiagnosticsTextFormatter = DefaultDiagnosticsTextFormatter,
    private val deviceResources: DeviceResources = DeviceResources.getInstance(),
    private val playbackConfig: SmoothStreamingPlaybackConfig = SmoothStreamingPlaybackConfig.INSTANCE
) : AmazonPlayerDiagnosticsViewModel {
    /**
     * Volatile so that a collector set by updateDiagnostics on one thread is seen by a string
     * method called on another; only the reference is published, not a snapshot of its data.
     */
    @Volatile
    private var collector: DiagnosticDataCollector? = null

    override fun updateDiagnostics(collector: DiagnosticDataCollector) {
        // Replaces any earlier collector; nothing here sets the field back to null.
        this.collector = collector
    }

    /**
     * Reads the field once and runs block only when a collector is set, so the block sees a single
     * collector even if it is replaced meanwhile; otherwise it returns null.
     */
    private inline fun format(block: (DiagnosticDataCollector) -> String): String? = collector?.let(block)

    override fun deliveryProtocolDiagnosticString(): String? = format { formatter.formattedDeliveryProtocolText(it.context) }

    override fun videoStreamDiagnosticString(): String? = format { formatter.formattedVideoStreamText(it, deviceResources) }

    override fun audioStreamDiagnosticString(): String? = format { formatter.formattedAudioStreamText(it) }

    override fun bufferingCountDiagnosticString(): String? = format { formatter.formattedBufferingCountText(it.bufferingCount) }

    /**
     * The heap, device profile, device model and content type strings ignore the collector but
     * still go through format, so they too stay null until the first update.
     */
    override fun javaHeapDiagnosticString(): String? = format { formatter.formattedJavaHeapText(deviceResources) }

    override fun nativeHeapDiagnosticString(): String? = format { formatter.formattedNativeHeapText(deviceResources) }

    override fun droppedFramesDiagnosticString(): String? = format { formatter.formattedDroppedFramesText(it) }

    override fun rendererFPSString(): String? = format { formatter.formattedRendererFPSText(it) }

    override fun upscalerDiagnosticString(): String? = format { formatter.formattedUpscalerDiagnosticText(it) }

    override fun rendererDrmSchemeDiagnosticString(): String? = format { formatter.formattedRendererDrmSchemeText(it) }

    override fun deviceProfileNameDiagnosticString(): String? = format { formatter.formattedDeviceProfileNameText(deviceResources) }

    /**
     * Manufacturer and model come from android.os.Build and are the same for every call on a
     * device.
     */
    override fun deviceModelDiagnosticString(): String? = format { formatter.formattedDeviceModelText(Build.MANUFACTURER, Build.MODEL) }

    override fun sessionTypeDiagnosticString(): String? = format { formatter.formattedSessionTypeText(it.context) }

    override fun cdnInfoDiagnosticString(): String? = format { formatter.formattedCdnInfoText(it) }

    override fun contentTypeDiagnosticString(): String? = format { formatter.formattedContentTypeText(deviceResources, playbackConfig) }

    override fun heuristicsDiagnosticString(): String? = format { formatter.formattedHeuristicText(it.context, deviceResources) }

    override fun manifestUrlDiagnosticString(): String? = format { formatter.formattedManifestUrlText(it.context) }

    override fun manifestTypeDiagnosticString(): String? = format { formatter.formattedManifestTypeText(it.context) }

    override fun liveLookbackMetadataDiagnosticString(): String? = format { formatter.formattedLiveLookbackMetadataText(it) }

    override fun completeDiagnosticsString(): String? =
        format { formatter.formattedDiagnosticsString(it, deviceResources, playbackConfig) }
}
