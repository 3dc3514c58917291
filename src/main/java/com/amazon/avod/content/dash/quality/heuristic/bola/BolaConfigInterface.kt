package com.amazon.avod.content.dash.quality.heuristic.bola

/**
 * Exposes getters for overriding the config values.
 */
interface BolaConfigInterface {

    /**
     * Units follow the names: Millis members are Long milliseconds, Seconds members are Float
     * seconds; Percent, Factor and Scaler members are unitless Floats.
     */
    val videoConcurrentDownloadRequests: Int
    val videoDownloadReservedTimeMillis: Long
    val numberOfFutureFragmentsToCheck: Int
    val bolaAlgorithmIndex: Int
    val lowestBitrateScaleFactor: Float
    val maxVideoDownloadTimeoutMillis: Long
    val minVideoDownloadTimeoutMillis: Long
    val videoDownloadTimeoutWhenNotPlayingMillis: Long
    val audioSubtitleConcurrentDownloadRequests: Int
    val audioSubtitleDownloadTimeoutMillis: Long
    val startupBitratePercent: Float
    val bufferLowWatermarkSeconds: Float
    val bufferLowWatermarkSecondsForLowTransient: Float
    val lowTransientBufferDurationIncrementScaleFactor: Float
    val transientClipMaxDurationFactor: Float
    val transientBufferDurationIncrementScaleFactor: Float
    val bufferHighWatermarkSeconds: Float
    val shouldAdjustBufferLowWatermarkForLowTransient: Boolean
    val shouldAdjustBufferLowWatermarkForCVBR: Boolean
    val bufferScaler: Float
    val tradeOffFactor: Float
    val rampUpGoodnessValueFactor: Float
    val abandonGoodnessValueThreshold: Float
    val minAbandonBitratePercent: Float
    val maxAvailableBufferDurationScaleFactorHigh: Float
    val maxAvailableBufferDurationScaleFactorLow: Float
    val scalerThroughputEstimateInGetBolaBitRate: Float
    val scalerThroughputEstimateInGetBolaBitRateLowTransient: Float
    val shouldUseThroughputEstimateInGetBolaBitRate: Boolean
    val shouldUseThroughputEstimateInRDP: Boolean
    val scalerThroughputEstimateInRDP: Float
    val shouldAllowAggressiveRDPForLowBuffer: Boolean
    val shouldSwitchHybridBolaOnTransientStates: Boolean
    val transientStateBufferThresholdSeconds: Float
    val maxNumCancellationsPerFragment: Int
    val shouldUseRealBufferForTimeoutCalculation: Boolean
    val shouldResetStateVariablesOnResume: Boolean
    /**
     * Each strategy is exposed twice, as the configured String and as a validated Int.
     */
    val reviewDownloadProgressStrategy: String
    val validatedReviewDownloadProgressStrategy: Int
    val timeoutCalculationStrategy: String
    val validatedTimeoutCalculationStrategy: Int
    val maxRampUpQualityLevel: Int
    val fragmentSizeOverhead: Float
    val reservedBandwidthForAudioBitsPerSecond: Float
    val shouldCompensateMaxBufferForStartupDelay: Boolean
    val shouldCompensateMaxBufferForBufferingDelay: Boolean
    /**
     * bolaAlgorithm is the only nullable member, so callers must handle an implementation
     * returning null.
     */
    val bolaAlgorithm: String?
    val shouldCompensateForDownloaderStall: Boolean
}
