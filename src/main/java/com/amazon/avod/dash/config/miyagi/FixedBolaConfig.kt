/*
 * Builds a fixed BolaConfigInterface whose values are all settled when the object is constructed.
 * Each property initializer makes one typed lookup through HeuristicsConfigBase over the debug,
 * session and app-load maps, and passes the wrapped bolaConfig's current value as the default.
 * Kotlin runs property initializers top to bottom, so the two validated strategy fields near the
 * end can use the strategy strings resolved above them. After construction no method reads the
 * maps or bolaConfig again. Every override returns its stored field, so repeated calls give the
 * same answer for the life of the object.
 */
package com.amazon.avod.dash.config.miyagi

import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy
import com.amazon.avod.content.dash.quality.heuristic.bola.BolaConfigInterface
import com.amazon.avod.util.PlayerDLog

/**
 * Provides a fixed config of the BOLA heuristics: each value is read once, at construction, under
 * its "bola_" key, with the matching value of bolaConfig as the default.
 */
class FixedBolaConfig(
        debugValues: Map<String, String>,
        sessionValues: Map<String, String>,
        appLoadValues: Map<String, String>,
        bolaConfig: BolaConfigInterface
) : HeuristicsConfigBase(debugValues, sessionValues, appLoadValues), BolaConfigInterface {
    /**
     * bolaConfig's getter is called once, here, only to supply the default. Later changes behind
     * bolaConfig therefore never reach this object. The lookup's type follows the interface: Int
     * for counts and levels, Long for milliseconds, Float for factors and seconds, Boolean for
     * switches and String for strategy names.
     */
    private val videoConcurrentDownloadRequests: Int = getIntegerConfigValue("bola_videoConcurrentDownloadRequests", bolaConfig.getVideoConcurrentDownloadRequests())
    /**
     * Millisecond durations stay Long from the lookup through to the getter, so nothing is
     * narrowed between the stored value and what callers receive.
     */
    private val videoDownloadReservedTimeMillis: Long = getLongConfigValue("bola_videoDownloadReservedTimeMillis", bolaConfig.getVideoDownloadReservedTimeMillis())
    private val numberOfFutureFragmentsToCheck: Int = getIntegerConfigValue("bola_numberOfFutureFragmentsToCheck", bolaConfig.getNumberOfFutureFragmentsToCheck())
    private val bolaAlgorithmIndex: Int = getIntegerConfigValue("bola_bolaAlgorithmIndex", bolaConfig.getBolaAlgorithmIndex())
    private val lowestBitrateScaleFactor: Float = getFloatConfigValue("bola_lowestBitrateScaleFactor", bolaConfig.getLowestBitrateScaleFactor())
    private val maxVideoDownloadTimeoutMillis: Long = getLongConfigValue("bola_maxVideoDownloadTimeoutMillis", bolaConfig.getMaxVideoDownloadTimeoutMillis())
    private val minVideoDownloadTimeoutMillis: Long = getLongConfigValue("bola_minVideoDownloadTimeoutMillis", bolaConfig.getMinVideoDownloadTimeoutMillis())
    private val videoDownloadTimeoutWhenNotPlayingMillis: Long = getLongConfigValue("bola_videoDownloadTimeoutWhenNotPlayingMillis", bolaConfig.getVideoDownloadTimeoutWhenNotPlayingMillis())
    /**
     * Audio and subtitle requests have their own concurrency and timeout values, separate from the
     * video ones above.
     */
    private val audioSubtitleConcurrentDownloadRequests: Int = getIntegerConfigValue("bola_audioSubtitleConcurrentDownloadRequests", bolaConfig.getAudioSubtitleConcurrentDownloadRequests())
    private val audioSubtitleDownloadTimeoutMillis: Long = getLongConfigValue("bola_audioSubtitleDownloadTimeoutMillis", bolaConfig.getAudioSubtitleDownloadTimeoutMillis())
    private val startupBitratePercent: Float = getFloatConfigValue("bola_startupBitratePercent", bolaConfig.getStartupBitratePercent())
    /**
     * The low-transient variant on the next line and its scale factors are separate keys.
     * Overriding one of them leaves the others at their own defaults.
     */
    private val bufferLowWatermarkSeconds: Float = getFloatConfigValue("bola_bufferLowWatermarkSeconds", bolaConfig.getBufferLowWatermarkSeconds())
    private val bufferLowWatermarkSecondsForLowTransient: Float = getFloatConfigValue("bola_bufferLowWatermarkSecondsForLowTransient", bolaConfig.getBufferLowWatermarkSecondsForLowTransient())
    private val lowTransientBufferDurationIncrementScaleFactor: Float = getFloatConfigValue("bola_lowTransientBufferDurationIncrementScaleFactor", bolaConfig.getLowTransientBufferDurationIncrementScaleFactor())
    private val transientClipMaxDurationFactor: Float = getFloatConfigValue("bola_transientClipMaxDurationFactor", bolaConfig.getTransientClipMaxDurationFactor())
    private val transientBufferDurationIncrementScaleFactor: Float = getFloatConfigValue("bola_transientBufferDurationIncrementScaleFactor", bolaConfig.getTransientBufferDurationIncrementScaleFactor())
    private val bufferHighWatermarkSeconds: Float = getFloatConfigValue("bola_bufferHighWatermarkSeconds", bolaConfig.getBufferHighWatermarkSeconds())
    private val shouldAdjustBufferLowWatermarkForLowTransient: Boolean = getBooleanConfigValue("bola_shouldAdjustBufferLowWatermarkForLowTransient", bolaConfig.getShouldAdjustBufferLowWatermarkForLowTransient())
    private val shouldAdjustBufferLowWatermarkForCVBR: Boolean = getBooleanConfigValue("bola_shouldAdjustBufferLowWatermarkForCVBR", bolaConfig.getShouldAdjustBufferLowWatermarkForCVBR())
    private val bufferScaler: Float = getFloatConfigValue("bola_bufferScaler", bolaConfig.getBufferScaler())
    private val tradeOffFactor: Float = getFloatConfigValue("bola_tradeOffFactor", bolaConfig.getTradeOffFactor())
    private val rampUpGoodnessValueFactor: Float = getFloatConfigValue("bola_rampUpGoodnessValueFactor", bolaConfig.getRampUpGoodnessValueFactor())
    private val abandonGoodnessValueThreshold: Float = getFloatConfigValue("bola_abandonGoodnessValueThreshold", bolaConfig.getAbandonGoodnessValueThreshold())
    private val minAbandonBitratePercent: Float = getFloatConfigValue("bola_minAbandonBitratePercent", bolaConfig.getMinAbandonBitratePercent())
    private val maxAvailableBufferDurationScaleFactorHigh: Float = getFloatConfigValue("bola_maxAvailableBufferDurationScaleFactorHigh", bolaConfig.getMaxAvailableBufferDurationScaleFactorHigh())
    private val maxAvailableBufferDurationScaleFactorLow: Float = getFloatConfigValue("bola_maxAvailableBufferDurationScaleFactorLow", bolaConfig.getMaxAvailableBufferDurationScaleFactorLow())
    private val scalerThroughputEstimateInGetBolaBitRate: Float = getFloatConfigValue("bola_scalerThroughputEstimateInGetBolaBitRate", bolaConfig.getScalerThroughputEstimateInGetBolaBitRate())
    private val scalerThroughputEstimateInGetBolaBitRateLowTransient: Float = getFloatConfigValue("bola_scalerThroughputEstimateInGetBolaBitRateLowTransient", bolaConfig.getScalerThroughputEstimateInGetBolaBitRateLowTransient())
    private val shouldUseThroughputEstimateInGetBolaBitRate: Boolean = getBooleanConfigValue("bola_shouldUseThroughputEstimateInGetBolaBitRate", bolaConfig.getShouldUseThroughputEstimateInGetBolaBitRate())
    private val shouldUseThroughputEstimateInRDP: Boolean = getBooleanConfigValue("bola_shouldUseThroughputEstimateInRDP", bolaConfig.getShouldUseThroughputEstimateInRDP())
    private val scalerThroughputEstimateInRDP: Float = getFloatConfigValue("bola_scalerThroughputEstimateInRDP", bolaConfig.getScalerThroughputEstimateInRDP())
    private val shouldAllowAggressiveRDPForLowBuffer: Boolean = getBooleanConfigValue("bola_shouldAllowAggressiveRDPForLowBuffer", bolaConfig.getShouldAllowAggressiveRDPForLowBuffer())
    private val shouldSwitchHybridBolaOnTransientStates: Boolean = getBooleanConfigValue("bola_shouldSwitchHybridBolaOnTransientStates", bolaConfig.getShouldSwitchHybridBolaOnTransientStates())
    private val transientStateBufferThresholdSeconds: Float = getFloatConfigValue("bola_transientStateBufferThresholdSeconds", bolaConfig.getTransientStateBufferThresholdSeconds())
    /**
     * An Int count with no clamping here: whatever the lookup returns, including zero or a
     * negative value, is stored and returned as is.
     */
    private val maxNumCancellationsPerFragment: Int = getIntegerConfigValue("bola_maxNumCancellationsPerFragment", bolaConfig.getMaxNumCancellationsPerFragment())
    private val shouldUseRealBufferForTimeoutCalculation: Boolean = getBooleanConfigValue("bola_shouldUseRealBufferForTimeoutCalculation", bolaConfig.getShouldUseRealBufferForTimeoutCalculation())
    private val shouldResetStateVariablesOnResume: Boolean = getBooleanConfigValue("bola_shouldResetStateVariablesOnResume", bolaConfig.getShouldResetStateVariablesOnResume())
    /**
     * These two strategy names are stored exactly as read, even when they match no enum constant.
     * The validated fields below turn them into ordinals.
     */
    private val reviewDownloadProgressStrategy: String = getStringConfigValue("bola_reviewDownloadProgressStrategy", bolaConfig.getReviewDownloadProgressStrategy())
    private val timeoutCalculationStrategy: String = getStringConfigValue("bola_timeoutCalculationStrategy", bolaConfig.getTimeoutCalculationStrategy())
    private val maxRampUpQualityLevel: Int = getIntegerConfigValue("bola_maxRampUpQualityLevel", bolaConfig.getMaxRampUpQualityLevel())
    private val fragmentSizeOverhead: Float = getFloatConfigValue("bola_fragmentSizeOverhead", bolaConfig.getFragmentSizeOverhead())
    private val reservedBandwidthForAudioBitsPerSecond: Float = getFloatConfigValue("bola_reservedBandwidthForAudioBitsPerSecond", bolaConfig.getReservedBandwidthForAudioBitsPerSecond())
    private val shouldCompensateMaxBufferForStartupDelay: Boolean = getBooleanConfigValue("bola_shouldCompensateMaxBufferForStartupDelay", bolaConfig.getShouldCompensateMaxBufferForStartupDelay())
    private val shouldCompensateMaxBufferForBufferingDelay: Boolean = getBooleanConfigValue("bola_shouldCompensateMaxBufferForBufferingDelay", bolaConfig.getShouldCompensateMaxBufferForBufferingDelay())
    /**
     * ?.let skips the lookup entirely when bolaConfig returns null. In that case a
     * "bola_bolaAlgorithm" entry in the maps has no effect and the field stays null. When the
     * default is non-null, the maps can replace it.
     */
    private val bolaAlgorithm: String? = bolaConfig.getBolaAlgorithm()?.let { getStringConfigValue("bola_bolaAlgorithm", it) }
    private val shouldCompensateForDownloaderStall: Boolean = getBooleanConfigValue("bola_shouldCompensateForDownloaderStall", bolaConfig.getShouldCompensateForDownloaderStall())

    /**
     * This initializer must stay below timeoutCalculationStrategy, because initializers run in
     * declaration order. A name that matches a constant yields that constant's ordinal: for
     * example, a name equal to the third declared TimeoutStrategy constant gives 2.
     */
    private val validatedTimeoutCalculationStrategy: Int = try {
        TimeoutStrategy.valueOf(timeoutCalculationStrategy).ordinal
    } catch (e: IllegalArgumentException) {
        PlayerDLog.exceptionf(e, "Not valid TimeoutStrategy mapping; fallback to default")
        // Falls back to bolaConfig's own validated ordinal, not to an ordinal recomputed from
        // bolaConfig's string.
        bolaConfig.getValidatedTimeoutCalculationStrategy()
    }

    /**
     * Follows the same pattern as the timeout strategy above. It depends on
     * reviewDownloadProgressStrategy already being initialized, and on an unknown name it falls
     * back to bolaConfig's validated value.
     */
    private val validatedReviewDownloadProgressStrategy: Int = try {
        ReviewDownloadProgressStrategy.valueOf(reviewDownloadProgressStrategy).ordinal
    } catch (e: IllegalArgumentException) {
        PlayerDLog.exceptionf(e, "Not valid ReviewDownloadProgressStrategy mapping; fallback to default")
        bolaConfig.getValidatedReviewDownloadProgressStrategy()
    }

    /**
     * The getters below only return fields fixed during construction. None of them performs a
     * lookup, logs or throws.
     */
    override fun getVideoConcurrentDownloadRequests(): Int = videoConcurrentDownloadRequests

    override fun getVideoDownloadReservedTimeMillis(): Long = videoDownloadReservedTimeMillis

    override fun getNumberOfFutureFragmentsToCheck(): Int = numberOfFutureFragmentsToCheck

    override fun getBolaAlgorithmIndex(): Int = bolaAlgorithmIndex

    override fun getLowestBitrateScaleFactor(): Float = lowestBitrateScaleFactor

    override fun getMaxVideoDownloadTimeoutMillis(): Long = maxVideoDownloadTimeoutMillis

    override fun getMinVideoDownloadTimeoutMillis(): Long = minVideoDownloadTimeoutMillis

    override fun getVideoDownloadTimeoutWhenNotPlayingMillis(): Long = videoDownloadTimeoutWhenNotPlayingMillis

    override fun getAudioSubtitleConcurrentDownloadRequests(): Int = audioSubtitleConcurrentDownloadRequests

    override fun getAudioSubtitleDownloadTimeoutMillis(): Long = audioSubtitleDownloadTimeoutMillis

    override fun getStartupBitratePercent(): Float = startupBitratePercent

    override fun getBufferLowWatermarkSeconds(): Float = bufferLowWatermarkSeconds

    override fun getBufferLowWatermarkSecondsForLowTransient(): Float = bufferLowWatermarkSecondsForLowTransient

    override fun getLowTransientBufferDurationIncrementScaleFactor(): Float = lowTransientBufferDurationIncrementScaleFactor

    override fun getTransientClipMaxDurationFactor(): Float = transientClipMaxDurationFactor

    override fun getTransientBufferDurationIncrementScaleFactor(): Float = transientBufferDurationIncrementScaleFactor

    override fun getBufferHighWatermarkSeconds(): Float = bufferHighWatermarkSeconds

    override fun getShouldAdjustBufferLowWatermarkForLowTransient(): Boolean = shouldAdjustBufferLowWatermarkForLowTransient

    override fun getShouldAdjustBufferLowWatermarkForCVBR(): Boolean = shouldAdjustBufferLowWatermarkForCVBR

    override fun getBufferScaler(): Float = bufferScaler

    override fun getTradeOffFactor(): Float = tradeOffFactor

    override fun getRampUpGoodnessValueFactor(): Float = rampUpGoodnessValueFactor

    override fun getAbandonGoodnessValueThreshold(): Float = abandonGoodnessValueThreshold

    override fun getMinAbandonBitratePercent(): Float = minAbandonBitratePercent

    override fun getMaxAvailableBufferDurationScaleFactorHigh(): Float = maxAvailableBufferDurationScaleFactorHigh

    override fun getMaxAvailableBufferDurationScaleFactorLow(): Float = maxAvailableBufferDurationScaleFactorLow

    override fun getScalerThroughputEstimateInGetBolaBitRate(): Float = scalerThroughputEstimateInGetBolaBitRate

    override fun getScalerThroughputEstimateInGetBolaBitRateLowTransient(): Float = scalerThroughputEstimateInGetBolaBitRateLowTransient

    override fun getShouldUseThroughputEstimateInGetBolaBitRate(): Boolean = shouldUseThroughputEstimateInGetBolaBitRate

    override fun getShouldUseThroughputEstimateInRDP(): Boolean = shouldUseThroughputEstimateInRDP

    override fun getScalerThroughputEstimateInRDP(): Float = scalerThroughputEstimateInRDP

    override fun getShouldAllowAggressiveRDPForLowBuffer(): Boolean = shouldAllowAggressiveRDPForLowBuffer

    override fun getShouldSwitchHybridBolaOnTransientStates(): Boolean = shouldSwitchHybridBolaOnTransientStates

    override fun getTransientStateBufferThresholdSeconds(): Float = transientStateBufferThresholdSeconds

    override fun getMaxNumCancellationsPerFragment(): Int = maxNumCancellationsPerFragment

    override fun getShouldUseRealBufferForTimeoutCalculation(): Boolean = shouldUseRealBufferForTimeoutCalculation

    override fun getShouldResetStateVariablesOnResume(): Boolean = shouldResetStateVariablesOnResume

    /**
     * Returns the name as read. After a rejected name, this string and the ordinal from
     * getValidatedReviewDownloadProgressStrategy no longer describe the same strategy.
     */
    override fun getReviewDownloadProgressStrategy(): String = reviewDownloadProgressStrategy

    /**
     * An ordinal of ReviewDownloadProgressStrategy, so its meaning depends on the enum's
     * declaration order. Reordering the constants changes which strategy a stored number selects.
     */
    override fun getValidatedReviewDownloadProgressStrategy(): Int = validatedReviewDownloadProgressStrategy

    /**
     * Like the review strategy name, this is returned unvalidated. The usable choice is the
     * ordinal from getValidatedTimeoutCalculationStrategy.
     */
    override fun getTimeoutCalculationStrategy(): String = timeoutCalculationStrategy

    override fun getValidatedTimeoutCalculationStrategy(): Int = validatedTimeoutCalculationStrategy

    override fun getMaxRampUpQualityLevel(): Int = maxRampUpQualityLevel

    override fun getFragmentSizeOverhead(): Float = fragmentSizeOverhead

    override fun getReservedBandwidthForAudioBitsPerSecond(): Float = reservedBandwidthForAudioBitsPerSecond

    override fun getShouldCompensateMaxBufferForStartupDelay(): Boolean = shouldCompensateMaxBufferForStartupDelay

    override fun getShouldCompensateMaxBufferForBufferingDelay(): Boolean = shouldCompensateMaxBufferForBufferingDelay

    /**
     * Null exactly when bolaConfig.getBolaAlgorithm() was null at construction, because the
     * override lookup is skipped in that case.
     */
    override fun getBolaAlgorithm(): String? = bolaAlgorithm

    override fun getShouldCompensateForDownloaderStall(): Boolean = shouldCompensateForDownloaderStall
}
