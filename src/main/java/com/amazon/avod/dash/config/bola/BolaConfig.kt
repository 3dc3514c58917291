/*
 * Supplies the tuning values for the quality heuristic in the bola package through
 * BolaConfigInterface, reading every setting once from MediaConfigBase when the object is
 * initialized. Each private field calls a MediaConfigBase factory with a key and a default, then
 * immediately takes .value, so the field holds a snapshot that the getters return unchanged. Enum
 * settings are exposed twice, as a constant name string and as an ordinal integer. The two
 * strategy ordinals are re-derived from their names through valueOf, with a logged fallback to the
 * default constant.
 */
package com.amazon.avod.dash.config.bola

import amazon.android.config.ConfigurationValue
import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy
import com.amazon.avod.content.dash.quality.heuristic.bola.BolaConfigInterface
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.TimeUnit

/**
 * As a Kotlin object, the single instance is created on first access, and its property
 * initializers then run once, top to bottom, under JVM class initialization. An initializer that
 * reads a property declared below it would see that property's zero or null default rather than
 * its configured value.
 */
object BolaConfig : MediaConfigBase(), BolaConfigInterface {
    /**
     * The only setting kept as a ConfigurationValue and made public. bolaAlgorithm and
     * bolaAlgorithmIndex below copy its value once, so the getters keep returning that copy.
     */
    val algorithm: ConfigurationValue<BolaAlgorithm> = newEnumConfigValue(
        "playback_bolaAlgorithm",
        BolaAlgorithm.DYNAMIC_TRADE_OFF_FACTOR,
        BolaAlgorithm::class.java
    )
    /**
     * With the default 0.0f, this scaler stays zero unless the key is configured.
     */
    private val bufferScaler: Float = newFloatConfigValue("playback_bolaBufferScaler", 0.0f).value
    private val tradeOffFactor: Float = newFloatConfigValue("playback_bolaTradeOffFactor", 10.0f).value
    private val bufferLowWatermarkSeconds: Float = newFloatConfigValue("playback_bolaBufferLowWatermarkSeconds", 6.0f).value
    private val bufferHighWatermarkSeconds: Float = newFloatConfigValue("playback_bolaBufferHighWatermarkSeconds", 20.0f).value
    private val transientStateBufferThresholdSeconds: Float =
        newFloatConfigValue("playback_bolaTransientStateBufferThresholdSeconds", 4.0f).value
    /**
     * Defaults to 0.0f, as does reservedBandwidthForAudioBitsPerSecond further down; neither value
     * is range-checked here.
     */
    private val minAbandonBitratePercent: Float = newFloatConfigValue("playback_minAbandonBitratePercent", 0.0f).value
    private val abandonGoodnessValueThreshold: Float =
        newFloatConfigValue("playback_bolaAbandonGoodnessValueThreshold", 0.5f).value
    private val startupBitratePercent: Float = newFloatConfigValue("playback_bolaStartupBitratePercent", 0.5f).value
    private val rampUpGoodnessValueFactor: Float = newFloatConfigValue("playback_bolaRampUpGoodnessValueFactor", 0.95f).value
    /**
     * Integer settings such as this one (default 2), and the request and fragment counts below,
     * are returned as read. A configured zero or negative value reaches the consumer unchanged.
     */
    private val maxRampUpQualityLevel: Int = newIntConfigValue("playback_bolaMaxRampUpQualityLevel", 2).value
    private val transientClipMaxDurationFactor: Float =
        newFloatConfigValue("playback_bolaTransientClipMaxDurationFactor", 0.99f).value
    private val transientBufferDurationIncrementScaleFactor: Float = newFloatConfigValue("playback_bolaTransientBufferDurationIncrementScaleFactor", 0.9f).value
    private val lowTransientBufferDurationIncrementScaleFactor: Float = newFloatConfigValue("playback_bolaLowTransientBufferDurationIncrementScaleFactor", 0.7f).value
    private val lowestBitrateScaleFactor: Float = newFloatConfigValue("playback_bolaLowestBitrateScaleFactor", 3.0f).value
    private val scalerThroughputEstimateInRDP: Float = newFloatConfigValue("playback_bolaScalerThroughputEstimateInRDP", 0.5f).value
    private val maxAvailableBufferDurationScaleFactorLow: Float = newFloatConfigValue("playback_bolaMaxAvailableBufferDurationScaleFactorLow", 1.0f).value
    private val maxAvailableBufferDurationScaleFactorHigh: Float = newFloatConfigValue("playback_bolaMaxAvailableBufferDurationScaleFactorHigh", 1.0f).value
    /**
     * Every Boolean flag in this block defaults to false; the only exception is
     * shouldResetStateVariablesOnResume at the end.
     */
    private val shouldCompensateMaxBufferForBufferingDelay: Boolean = newBooleanConfigValue("playback_bolaShouldCompensateMaxBufferForBufferingDelay", false).value
    private val shouldCompensateMaxBufferForStartupDelay: Boolean = newBooleanConfigValue("playback_bolaShouldCompensateMaxBufferForStartupDelay", false).value
    private val shouldCompensateForDownloaderStall: Boolean = newBooleanConfigValue("playback_bolaShouldCompensateForDownloaderStall", false).value
    private val maxNumCancellationsPerFragment: Int = newIntConfigValue("playback_bolaMaxNumCancellationsPerFragment", 1).value
    private val shouldAllowAggressiveRDPForLowBuffer: Boolean = newBooleanConfigValue("playback_bolaShouldAllowAggressiveRDPForLowBuffer", false).value
    private val shouldUseThroughputEstimateInRDP: Boolean = newBooleanConfigValue("playback_bolaShouldUseThroughputEstimateInRDP", false).value
    private val shouldAdjustBufferLowWatermarkForCVBR: Boolean = newBooleanConfigValue("playback_bolaShouldAdjustBufferLowWatermarkForCVBR", false).value
    private val scalerThroughputEstimateInGetBolaBitRate: Float = newFloatConfigValue("playback_bolaScalerThroughputEstimateInGetBolaBitRate", 0.9f).value
    private val shouldUseThroughputEstimateInGetBolaBitRate: Boolean = newBooleanConfigValue("playback_bolaShouldUseThroughputEstimateInGetBolaBitRate", false).value
    private val bufferLowWatermarkSecondsForLowTransient: Float = newFloatConfigValue("playback_bolaBufferLowWatermarkSecondsForLowTransient", 6.0f).value
    private val shouldAdjustBufferLowWatermarkForLowTransient: Boolean = newBooleanConfigValue("playback_bolaShouldAdjustBufferLowWatermarkForLowTransient", false).value
    private val shouldUseRealBufferForTimeoutCalculation: Boolean = newBooleanConfigValue("playback_bolaShouldUseRealBufferForTimeoutCalculation", false).value
    private val reservedBandwidthForAudioBitsPerSecond: Float = newFloatConfigValue("playback_bolaReservedBandwidthForAudioBitsPerSecond", 0.0f).value
    private val shouldSwitchHybridBolaOnTransientStates: Boolean = newBooleanConfigValue("playback_bolaShouldSwitchHybridBolaOnTransientStates", false).value
    private val scalerThroughputEstimateInGetBolaBitRateLowTransient: Float = newFloatConfigValue("playback_bolaScalerThroughputEstimateInGetBolaBitRateLowTransient", 0.9f).value
    private val audioSubtitleConcurrentDownloadRequests: Int =
        newIntConfigValue("playback_bolaAudioSubtitleConcurrentDownloadRequests", 1).value
    private val videoConcurrentDownloadRequests: Int =
        newIntConfigValue("playback_bolaVideoConcurrentDownloadRequests", 1).value
    private val numberOfFutureFragmentsToCheck: Int =
        newIntConfigValue("playback_bolaNumberOfFutureFragmentsToCheck", 1).value
    /**
     * Time settings are built as TimeSpan values in milliseconds and reduced to a Long with
     * totalMilliseconds. The default TimeSpan.fromMilliseconds(3000L), for example, is stored as
     * 3000.
     */
    private val audioSubtitleDownloadTimeoutMillis: Long =
        newTimeConfigurationValue("playback_bolaAudioSubtitleDownloadTimeoutMillis", TimeSpan.fromMilliseconds(3000L), TimeUnit.MILLISECONDS).value.totalMilliseconds
    /**
     * The minimum and maximum video timeouts default to 2500 and 7000 ms. They are read
     * independently, and nothing here relates one to the other.
     */
    private val minVideoDownloadTimeoutMillis: Long =
        newTimeConfigurationValue("playback_bolaMinVideoDownloadTimeoutMillis", TimeSpan.fromMilliseconds(2500L), TimeUnit.MILLISECONDS).value.totalMilliseconds
    private val maxVideoDownloadTimeoutMillis: Long =
        newTimeConfigurationValue("playback_bolaMaxVideoDownloadTimeoutMillis", TimeSpan.fromMilliseconds(7000L), TimeUnit.MILLISECONDS).value.totalMilliseconds
    private val videoDownloadReservedTimeMillis: Long =
        newTimeConfigurationValue("playback_bolaVideoDownloadReservedTimeMillis", TimeSpan.fromMilliseconds(2000L), TimeUnit.MILLISECONDS).value.totalMilliseconds
    private val videoDownloadTimeoutWhenNotPlayingMillis: Long =
        newTimeConfigurationValue("playback_bolaVideoDownloadTimeoutWhenNotPlayingMillis", TimeSpan.fromMilliseconds(6000L), TimeUnit.MILLISECONDS).value.totalMilliseconds
    /**
     * Float default of 1.3f, passed through without any bound applied here.
     */
    private val fragmentSizeOverhead: Float = newFloatConfigValue("playback_bolaFragmentSizeOverhead", 1.3f).value
    /**
     * The only Boolean here that defaults to true. Its key also lacks the bola prefix that the
     * other keys carry, so it is read under exactly this name.
     */
    private val shouldResetStateVariablesOnResume: Boolean = newBooleanConfigValue("playback_shouldResetStateVariablesOnResume", true).value

    /**
     * These two read algorithm, which the top-to-bottom initialization order requires to be
     * declared above. The index is the constant's position in BolaAlgorithm, so reordering that
     * enum changes the index reported for the same name.
     */
    private val bolaAlgorithm: String = algorithm.value.name
    private val bolaAlgorithmIndex: Int = algorithm.value.ordinal
    /**
     * Only the constant's name is kept here. The ordinal comes from the try block below, which
     * must stay after this property so that it reads the initialized name.
     */
    private val timeoutCalculationStrategy: String = newEnumConfigValue(
        "playback_bolaTimeoutCalculationStrategy",
        TimeoutStrategy.BUFFERED_DURATION,
        TimeoutStrategy::class.java
    ).value.name

    // Falls back to the default strategy when the configured name has no matching enum constant
    private val validatedTimeoutCalculationStrategy: Int = try {
        // valueOf maps the stored name back to its TimeoutStrategy constant, and ordinal gives
        // that constant's declaration position. For example, a name matching the third declared
        // constant yields 2.
        TimeoutStrategy.valueOf(timeoutCalculationStrategy).ordinal
    } catch (e: IllegalArgumentException) {
        // The exception is logged and not rethrown, so a bad name cannot abort initialization of
        // the whole object. The string getter still returns the unmatched name, while the
        // validated getter returns the default's ordinal.
        PlayerDLog.exceptionf(e, "Not valid TimeoutStrategy mapping; fallback to default")
        TimeoutStrategy.BUFFERED_DURATION.ordinal
    }

    /**
     * Uses the same name-then-validate pattern as the timeout strategy, with
     * EARLY_REVIEW_DOWNLOAD_PROGRESS as the default. Its key begins with an uppercase Bola, unlike
     * the other keys.
     */
    private val reviewDownloadProgressStrategy: String = newEnumConfigValue(
        "playback_BolaReviewDownloadProgressStrategy",
        ReviewDownloadProgressStrategy.EARLY_REVIEW_DOWNLOAD_PROGRESS,
        ReviewDownloadProgressStrategy::class.java
    ).value.name

    /**
     * Resolves the name to a ReviewDownloadProgressStrategy ordinal. When no constant matches, it
     * logs the exception and uses the ordinal of EARLY_REVIEW_DOWNLOAD_PROGRESS instead.
     */
    private val validatedReviewDownloadProgressStrategy: Int = try {
        ReviewDownloadProgressStrategy.valueOf(reviewDownloadProgressStrategy).ordinal
    } catch (e: IllegalArgumentException) {
        PlayerDLog.exceptionf(e, "Not valid ReviewDownloadProgressStrategy mapping; fallback to default")
        ReviewDownloadProgressStrategy.EARLY_REVIEW_DOWNLOAD_PROGRESS.ordinal
    }

    /**
     * Each getter returns a value fixed at initialization, and none reads the configuration again.
     */
    override fun getBolaAlgorithm() = bolaAlgorithm

    override fun getBolaAlgorithmIndex() = bolaAlgorithmIndex

    override fun getBufferScaler() = bufferScaler

    override fun getTradeOffFactor() = tradeOffFactor

    override fun getBufferLowWatermarkSeconds() = bufferLowWatermarkSeconds

    override fun getBufferHighWatermarkSeconds() = bufferHighWatermarkSeconds

    override fun getTransientStateBufferThresholdSeconds() = transientStateBufferThresholdSeconds

    override fun getMinAbandonBitratePercent() = minAbandonBitratePercent

    override fun getAbandonGoodnessValueThreshold() = abandonGoodnessValueThreshold

    override fun getStartupBitratePercent() = startupBitratePercent

    override fun getRampUpGoodnessValueFactor() = rampUpGoodnessValueFactor

    override fun getMaxRampUpQualityLevel() = maxRampUpQualityLevel

    override fun getTransientClipMaxDurationFactor() = transientClipMaxDurationFactor

    override fun getTransientBufferDurationIncrementScaleFactor() = transientBufferDurationIncrementScaleFactor

    override fun getLowTransientBufferDurationIncrementScaleFactor() = lowTransientBufferDurationIncrementScaleFactor

    override fun getLowestBitrateScaleFactor() = lowestBitrateScaleFactor

    override fun getScalerThroughputEstimateInRDP() = scalerThroughputEstimateInRDP

    override fun getMaxAvailableBufferDurationScaleFactorLow() = maxAvailableBufferDurationScaleFactorLow

    override fun getMaxAvailableBufferDurationScaleFactorHigh() = maxAvailableBufferDurationScaleFactorHigh

    override fun getShouldCompensateMaxBufferForBufferingDelay() = shouldCompensateMaxBufferForBufferingDelay

    override fun getShouldCompensateMaxBufferForStartupDelay() = shouldCompensateMaxBufferForStartupDelay

    override fun getShouldCompensateForDownloaderStall() = shouldCompensateForDownloaderStall

    override fun getMaxNumCancellationsPerFragment() = maxNumCancellationsPerFragment

    override fun getShouldAllowAggressiveRDPForLowBuffer() = shouldAllowAggressiveRDPForLowBuffer

    override fun getShouldUseThroughputEstimateInRDP() = shouldUseThroughputEstimateInRDP

    override fun getShouldAdjustBufferLowWatermarkForCVBR() = shouldAdjustBufferLowWatermarkForCVBR

    override fun getScalerThroughputEstimateInGetBolaBitRate() = scalerThroughputEstimateInGetBolaBitRate

    override fun getShouldUseThroughputEstimateInGetBolaBitRate() = shouldUseThroughputEstimateInGetBolaBitRate

    override fun getBufferLowWatermarkSecondsForLowTransient() = bufferLowWatermarkSecondsForLowTransient

    override fun getShouldAdjustBufferLowWatermarkForLowTransient() = shouldAdjustBufferLowWatermarkForLowTransient

    override fun getShouldUseRealBufferForTimeoutCalculation() = shouldUseRealBufferForTimeoutCalculation

    override fun getReservedBandwidthForAudioBitsPerSecond() = reservedBandwidthForAudioBitsPerSecond

    override fun getShouldSwitchHybridBolaOnTransientStates() = shouldSwitchHybridBolaOnTransientStates

    override fun getScalerThroughputEstimateInGetBolaBitRateLowTransient() = scalerThroughputEstimateInGetBolaBitRateLowTransient

    override fun getAudioSubtitleConcurrentDownloadRequests() = audioSubtitleConcurrentDownloadRequests

    override fun getVideoConcurrentDownloadRequests() = videoConcurrentDownloadRequests

    override fun getNumberOfFutureFragmentsToCheck() = numberOfFutureFragmentsToCheck

    /**
     * These timeouts are returned as Long milliseconds, already converted from TimeSpan above.
     */
    override fun getAudioSubtitleDownloadTimeoutMillis() = audioSubtitleDownloadTimeoutMillis

    override fun getMinVideoDownloadTimeoutMillis() = minVideoDownloadTimeoutMillis

    override fun getMaxVideoDownloadTimeoutMillis() = maxVideoDownloadTimeoutMillis

    override fun getVideoDownloadReservedTimeMillis() = videoDownloadReservedTimeMillis

    override fun getVideoDownloadTimeoutWhenNotPlayingMillis(): Long = videoDownloadTimeoutWhenNotPlayingMillis

    override fun getFragmentSizeOverhead() = fragmentSizeOverhead

    override fun getShouldResetStateVariablesOnResume(): Boolean = shouldResetStateVariablesOnResume

    /**
     * Returns the stored name as it is. Only the next getter is backed by the valueOf check, so it
     * is the one always equal to an ordinal of an existing TimeoutStrategy constant.
     */
    override fun getTimeoutCalculationStrategy(): String = timeoutCalculationStrategy

    override fun getValidatedTimeoutCalculationStrategy(): Int = validatedTimeoutCalculationStrategy

    /**
     * Mirrors the timeout pair: this getter returns the raw name, and the next returns the checked
     * ReviewDownloadProgressStrategy ordinal.
     */
    override fun getReviewDownloadProgressStrategy(): String = reviewDownloadProgressStrategy

    override fun getValidatedReviewDownloadProgressStrategy(): Int = validatedReviewDownloadProgressStrategy
}
