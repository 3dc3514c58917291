package com.amazon.avod.upscaler

/**
 * Reported by Player to customers of the Player about the current status and statistics of the in-app upscaler.
 */
interface UpscalerReporting {
    /**
     * Returns a set of statistics related to the Upscaler's operation
     */
    fun getUpscalerStatistics(): UpscalerStatistics

    /**
     * Returns the last reported Status for the Upscaler
     */
    fun getUpscalerStatus() : UpscalerStatus
}
