package com.amazon.avod.upscaler

/**
 * Container class for holding Upscaler diagnostics. Useful for storing statuses and metrics as
 * to what the upscaler implementation has revealed its diagnostic state to be.
 *
 * @property upscalerStatus The current [UpscalerStatus] of the upscaler implementation
 * @property upscalerStatistics The [UpscalerStatistics] of the upscaler implementation for the
 * current playback session
 */
data class UpscalerDiagnostics(
        var upscalerStatus: UpscalerStatus = UpscalerStatus.UNKNOWN,
        var upscalerStatistics: UpscalerStatistics? = null
) {
    override fun toString(): String {
        // Statistics are printed only for the two supported statuses. Every other status,
        // including the UNKNOWN default, prints just the status name.
        return when(upscalerStatus) {
            UpscalerStatus.SUPPORTED_DSP, UpscalerStatus.SUPPORTED_GPU -> {
                // A supported status with no statistics yet gives fixed text instead of failing.
                // "NO-OP" means the last rendered frame was not upscaled.
                upscalerStatistics?.let {
                    "Upscaler: Enabled, lastRenderedFrameUpscaled: ${if (it.isLastRenderedFrameUpscaled()) "YES" else "NO-OP"}" +
                            ", model: ${it.getLastRenderedModelName()}" +
                            ", device: ${it.getLastRenderedDeviceType()}" +
                            ", upscaledDimen(${it.getLastRenderedUpscaledWidth()} x " +
                            "${it.getLastRenderedUpscaledHeight()})" +
                            ", factor: ${it.getLastRenderedScaleFactor()}" +
                            ", " +
                            "(upscaled ${it.getUpscaledAndRenderedFrameCount()}" +
                            "/rendered ${it.getRenderedFrameCount()})" +
                            ", percentUpscaled ${it.getPercentUpscaled()}" +
                            ", avgUpscaleTimeMs ${it.getUpscaleTimePerFrameMillis()}" +
                            ", avgUpscaleFactor ${it.getAverageUpscaleFactor()}"
                } ?: "Upscaler: Enabled, null statistics."
            }
            else -> "Upscaler: Not supported: $upscalerStatus"
        }
    }
}
