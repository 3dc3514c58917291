package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.media.framework.util.FloatRollingStatisticsAggregator
import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.aggregator.SonarEventAggregator
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarSyeMetricsEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.AssetType
import com.amazon.avod.sonarclientsdk.platform.util.CoolDownTracker
import com.amazon.avod.sonarclientsdk.platform.util.StartDelayTracker
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType
import com.google.common.annotations.VisibleForTesting

/**
 * Processes the low quality playback trigger condition.
 */
class LowQualityPlaybackConditionProcessor (private val sonarContext: SonarInternalContext,
    private val sonarConfig: SonarConfigInterface,
    bitrateAggregator: FloatRollingStatisticsAggregator?) :
    TriggerConditionProcessor {
    /**
     * Set to true only in enable(). disable() resets the samples and cooldown and clears this
     * flag.
     */
    private var isEnabled = false

    /**
     * The timestamp attached to the last low quality playback event we've triggered
     */
    private var lastTriggerTimeMillis : Long = 0

    /**
     * Aggregator gets the running average of bitrate value
     */
    private var aggregatorForBitrateValue: FloatRollingStatisticsAggregator =
        bitrateAggregator ?: FloatRollingStatisticsAggregator(getMinHistoryCount())

    /**
     * Enabled at construction, so the config and bootstrap response must already allow the trigger
     * at that point. Otherwise enable() has to be called again later.
     */
    init {
        enable()
    }

    override fun enable() {
        // Requires the config flag and triggerConditionsV2 to be present. Once true, calling this
        // again has no effect.
        if (!isEnabled && isTriggerEnabled(sonarConfig) && isTriggerConditionsV2Present()) {
            isEnabled = true
        }
    }

    override fun disable() {
        if (!isEnabled) return
        isEnabled = false
        // Reset the trigger time and clear the aggregator
        lastTriggerTimeMillis = 0
        // The new aggregator re-reads minMetricHistoryCount, so a bootstrap change since
        // construction takes effect here.
        aggregatorForBitrateValue = FloatRollingStatisticsAggregator(getMinHistoryCount())
    }

    /**
     * A unique ID of the trigger we're implementing. It should be a [String] that uniquely
     * identifies this trigger.
     */
    override val id: String
        get() = TRIGGER_ID

    /**
     * Process the event and check whether the low quality trigger condition has been met.
     *
     * @return true if the processed event results in low quality playback trigger condition being met,
     * false if not.
     */
    override fun process(event: com.amazon.avod.sonarclientsdk.event.SonarEvent, triggerConditionsV2: TriggerConditionsV2): Boolean {
        // Returns before any sample is added while the processor is not enabled.
        if (!isEnabled) return false
        var bitrate = 0F
        when (event) {
            is FragmentAcquisitionEvent -> {
                // Only video fragments count, so audio bitrates never reach the average.
                if (event.assetType != AssetType.VIDEO) {
                    return false
                }
                bitrate = event.bitrate.toFloat()
            }

            is SonarSyeMetricsEvent -> {
                // Sye metrics are not filtered by asset type; their video bitrate is always
                // sampled.
                bitrate = event.videoBitrate.toFloat()
            }

            else -> {
                return false
            }
        }

        // Check whether low quality playback trigger is enabled at present
        // Don't do anything if either triggerCondition parameter is missing from bootstrap API or is marked absent
        if (isTriggerEnabled(sonarConfig) && isTriggerConditionsV2Present() && triggerConditionsV2.lowQualityPlayback.isPresent) {
            // The sample is added before the start-delay, cooldown and count checks, so early and
            // cooldown-period bitrates still shape the average.
            aggregatorForBitrateValue.addSample(bitrate)
            val currentTime = System.currentTimeMillis()
            // Check whether start delay for trigger has passed
            // Check whether current time is outside the trigger cooldown window
            // Check whether minimum count for bitrate was crossed before we check average
            // Compare current bitrate average with threshold and trigger event if necessary
            if (isPastStartDelay(currentTime, triggerConditionsV2)
                && CoolDownTracker.isOutsideCoolOffPeriod(triggerConditionsV2.lowQualityPlayback.get().cooldownPeriodSeconds, lastTriggerTimeMillis, currentTime)
                && isMinimumCountMet(triggerConditionsV2)
                && isLowQualityConditionMet(aggregatorForBitrateValue.average, triggerConditionsV2)) {
                // The next trigger must wait cooldownPeriodSeconds from this time.
                lastTriggerTimeMillis = System.currentTimeMillis()
                return true
            }
        }
        return false
    }

    /**
     * Check whether start delay for processor has passed.
     *
     * @return true if StartDelay for processor has passed, false if not.
     */
    private fun isPastStartDelay(currentTimeMillis: Long, triggerConditions: TriggerConditionsV2): Boolean {
        if (!isEnabled) return false
        // If the session start time or sessionStartToTriggerDelaySeconds is missing, this returns
        // false and the processor can never trigger.
        return sonarContext.sessionStartTime != null &&
            triggerConditions.lowQualityPlayback.get().sessionStartToTriggerDelaySeconds != null
            && triggerConditions.lowQualityPlayback.get().sessionStartToTriggerDelaySeconds.isPresent
            && StartDelayTracker.isPastStartTimeDelay(currentTimeMillis, sonarContext.sessionStartTime!!, triggerConditions.lowQualityPlayback.get().sessionStartToTriggerDelaySeconds.or(DEFAULT_START_DELAY))
    }

    /**
     * Get MinMetricHistoryCount from the bootstrap response
     *
     * @return MinMetricHistoryCount value if present else return MIN_SIZE
     */
    private fun getMinHistoryCount() : Int {
        val currentBootstrapResponse = sonarContext.bootstrapResponse
        // Falls back to MIN_SIZE (1) when either triggerConditionsV2 or lowQualityPlayback is
        // absent.
        val minMetricHistoryCount = if (currentBootstrapResponse.triggerConditionsV2 != null
            && isTriggerConditionsV2Present()) {
            if (currentBootstrapResponse.triggerConditionsV2.get()
                    .lowQualityPlayback != null && currentBootstrapResponse.triggerConditionsV2.get().lowQualityPlayback.isPresent) {
                currentBootstrapResponse.triggerConditionsV2.get().lowQualityPlayback.get().minMetricHistoryCount
            } else {
                MIN_SIZE
            }

        } else {
            MIN_SIZE
        }
        return minMetricHistoryCount
    }

    /**
     * Once the Sonar SDK has been initialized, we check if `triggerConditionsV2` bootstrap parameter
     * is present in `BootstrapAPI`. If it is not, then all event processing is disabled for this
     * instance.
     *
     * @return `true` if `triggerConditionsV2` is present, `false` otherwise.
     */
    private fun isTriggerConditionsV2Present(): Boolean {
        val bootstrapResponse = sonarContext.bootstrapResponse
        // TriggerConditionsV2 is an OPTIONAL bootstrap API parameter.
        return bootstrapResponse.triggerConditionsV2.isPresent
    }

    /**
     * Check whether the bitrate sample count has crossed threshold
     *
     * @return true if count was crossed for the given window, false if not.
     */
    private fun isMinimumCountMet(triggerConditions: TriggerConditionsV2): Boolean {
        if (!isEnabled) return false
        // Uses the current condition's minMetricHistoryCount, which may differ from the one the
        // aggregator was sized with. For example, a value of 5 means at least five samples are
        // needed.
        return aggregatorForBitrateValue.sampleCount >=
            triggerConditions.lowQualityPlayback.get().minMetricHistoryCount
    }

    /**
     * Check if the average bitrate for the given sliding window is at or below the threshold
     *
     * @return true if threshold was crossed for the given window, false if not.
     */
    private fun isLowQualityConditionMet(avgBitrate: Float, triggerConditions: TriggerConditionsV2): Boolean {
        if (!isEnabled) return false
        // Inclusive: with a thresholdValue of 1000, an average of exactly 1000 triggers.
        return avgBitrate <= triggerConditions.lowQualityPlayback.get().thresholdValue
    }

    /**
     * If low quality trigger is disabled in the Sonar config, return false.
     *
     * @return true if the low quality playback trigger is enabled, false if not.
     */
    private fun isTriggerEnabled(sonarConfig: SonarConfigInterface): Boolean {
        return sonarConfig.isSonarLowQualityPlaybackTriggerEnabled
    }

    /**
     * The cast fails with ClassCastException if the shared instance is not a SonarEventAggregator.
     */
    @VisibleForTesting
    fun getAggregator() : SonarEventAggregator {
        return EventAggregator.INSTANCE as SonarEventAggregator
    }

    companion object {
        /**
         * A start delay of zero seconds, stored as a Long to match the optional's type.
         */
        const val DEFAULT_START_DELAY = (0).toLong()
        /**
         * The processor id should be unique.
         */
        val TRIGGER_ID: String = triggerConditionType.LOW_QUALITY_PLAYBACK.value
        /**
         * Smallest history count used when the bootstrap response supplies none.
         */
        const val MIN_SIZE = 1
    }
}
