/*
 * Declares read-only accessors for BOLA settings that implementations can override: request
 * concurrency, timeouts in milliseconds, buffer watermarks in seconds, scale factors and boolean
 * switches. Every getter takes no arguments, so callers read values on demand and the interface
 * sets no call order. The two strategy settings come both as a raw String and as a validated Int.
 */
package com.amazon.avod.content.dash.quality.heuristic.bola

/**
 * Exposes getters for overriding the config values.
 */
interface BolaConfigInterface {

    fun getVideoConcurrentDownloadRequests(): Int
    fun getVideoDownloadReservedTimeMillis(): Long
    fun getNumberOfFutureFragmentsToCheck(): Int
    fun getBolaAlgorithmIndex(): Int
    fun getLowestBitrateScaleFactor(): Float
    fun getMaxVideoDownloadTimeoutMillis(): Long
    fun getMinVideoDownloadTimeoutMillis(): Long
    fun getVideoDownloadTimeoutWhenNotPlayingMillis(): Long
    /**
     * Audio and subtitle downloads share one concurrency getter and one timeout getter, separate
     * from the video ones.
     */
    fun getAudioSubtitleConcurrentDownloadRequests(): Int
    fun getAudioSubtitleDownloadTimeoutMillis(): Long
    fun getStartupBitratePercent(): Float
    fun getBufferLowWatermarkSeconds(): Float
    fun getBufferLowWatermarkSecondsForLowTransient(): Float
    fun getLowTransientBufferDurationIncrementScaleFactor(): Float
    fun getTransientClipMaxDurationFactor(): Float
    fun getTransientBufferDurationIncrementScaleFactor(): Float
    fun getBufferHighWatermarkSeconds(): Float
    fun getShouldAdjustBufferLowWatermarkForLowTransient(): Boolean
    fun getShouldAdjustBufferLowWatermarkForCVBR(): Boolean
    fun getBufferScaler(): Float
    fun getTradeOffFactor(): Float
    fun getRampUpGoodnessValueFactor(): Float
    fun getAbandonGoodnessValueThreshold(): Float
    fun getMinAbandonBitratePercent(): Float
    fun getMaxAvailableBufferDurationScaleFactorHigh(): Float
    fun getMaxAvailableBufferDurationScaleFactorLow(): Float
    fun getScalerThroughputEstimateInGetBolaBitRate(): Float
    fun getScalerThroughputEstimateInGetBolaBitRateLowTransient(): Float
    fun getShouldUseThroughputEstimateInGetBolaBitRate(): Boolean
    fun getShouldUseThroughputEstimateInRDP(): Boolean
    fun getScalerThroughputEstimateInRDP(): Float
    fun getShouldAllowAggressiveRDPForLowBuffer(): Boolean
    fun getShouldSwitchHybridBolaOnTransientStates(): Boolean
    fun getTransientStateBufferThresholdSeconds(): Float
    fun getMaxNumCancellationsPerFragment(): Int
    fun getShouldUseRealBufferForTimeoutCalculation(): Boolean
    fun getShouldResetStateVariablesOnResume(): Boolean
    /**
     * Pairs with getValidatedReviewDownloadProgressStrategy, which returns an Int rather than this
     * raw String.
     */
    fun getReviewDownloadProgressStrategy(): String
    fun getValidatedReviewDownloadProgressStrategy(): Int
    /**
     * Pairs with getValidatedTimeoutCalculationStrategy, which returns an Int rather than this
     * String.
     */
    fun getTimeoutCalculationStrategy(): String
    fun getValidatedTimeoutCalculationStrategy(): Int
    fun getMaxRampUpQualityLevel(): Int
    fun getFragmentSizeOverhead(): Float
    fun getReservedBandwidthForAudioBitsPerSecond(): Float
    fun getShouldCompensateMaxBufferForStartupDelay(): Boolean
    fun getShouldCompensateMaxBufferForBufferingDelay(): Boolean
    /**
     * This is the only getter here that may return null, so callers must handle an absent
     * algorithm name.
     */
    fun getBolaAlgorithm(): String?
    fun getShouldCompensateForDownloaderStall(): Boolean
}
