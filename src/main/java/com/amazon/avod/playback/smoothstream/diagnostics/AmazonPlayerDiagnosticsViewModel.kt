package com.amazon.avod.playback.smoothstream.diagnostics

/**
 * Supplies the diagnostics strings displayed by [AmazonPlayerDiagnosticsView].
 */
interface AmazonPlayerDiagnosticsViewModel {
    /**
     * Update diagnostic strings from the given diagnostics data collector.
     *
     * @param collector diagnostics collector with diagnostics data for use in creating diagnostics strings for the view.
     * Diagnostics data is owned by the collector.
     */
    fun updateDiagnostics(collector: DiagnosticDataCollector)

    /**
     * Diagnostics string for the current streaming protocol if known.
     */
    fun deliveryProtocolDiagnosticString(): String?

    /**
     * When applicable, diagnostics string for the current video stream being played back.
     */
    fun videoStreamDiagnosticString(): String?

    /**
     * When applicable, diagnostics string for the current audio stream being played back.
     */
    fun audioStreamDiagnosticString(): String?

    /**
     * Diagnostics string for the current buffering count if known.
     */
    fun bufferingCountDiagnosticString(): String?

    /**
     * Diagnostics string for the current java heap stats if known.
     */
    fun javaHeapDiagnosticString(): String?

    /**
     * Diagnostics string for the current native heap stats if known.
     */
    fun nativeHeapDiagnosticString(): String?

    /**
     * Diagnostics string for the current dropped frame count.
     */
    fun droppedFramesDiagnosticString(): String?

    /**
     * Diagnostics string for the renderer FPS.
     */
    fun rendererFPSString(): String?

    /**
     * Diagnostics string for upscaler diagnostics.
     */
    fun upscalerDiagnosticString(): String?

    /**
     * Diagnostics string for renderer DRM scheme.
     */
    fun rendererDrmSchemeDiagnosticString(): String?

    /**
     * Diagnostics string for the current Device Profile Name.
     */
    fun deviceProfileNameDiagnosticString(): String?

    /**
     * Diagnostics string for the current Device Model of this device.
     */
    fun deviceModelDiagnosticString(): String?

    /**
     * Diagnostic string specifying the type of this session.
     */
    fun sessionTypeDiagnosticString(): String?

    /**
     * Diagnostics string for the current CDN serving this session.
     */
    fun cdnInfoDiagnosticString(): String?

    /**
     * Diagnostic string specifying information about the content type.
     */
    fun contentTypeDiagnosticString(): String?

    /**
     * Get string for storing known info used in heuristics
     */
    fun heuristicsDiagnosticString(): String?

    /**
     * Manifest URL for current session
     */
    fun manifestUrlDiagnosticString(): String?

    /**
     * Manifest Type for current session
     */
    fun manifestTypeDiagnosticString(): String?

    /**
     * Returns information about LookBack content availability
     */
    fun liveLookbackMetadataDiagnosticString(): String?

    /**
     * Complete diagnostics for the current playback session.
     */
    fun completeDiagnosticsString(): String?
}
