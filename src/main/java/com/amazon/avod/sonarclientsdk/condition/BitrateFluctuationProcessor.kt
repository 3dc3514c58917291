package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarSyeMetricsEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.util.BitrateStatisticsAggregator
import com.amazon.avod.sonarclientsdk.platform.util.CoolDownTracker
import com.amazon.avod.sonarclientsdk.platform.util.DashBitrateFluctuationAggregator
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType
import com.google.common.annotations.VisibleForTesting

import java.util.concurrent.TimeUnit

/**
 * A Trigger condition processor for bitrate fluctuations
 */
class BitrateFluctuationProcessor(private val sonarContext: SonarInternalContext,
    private val sonarConfig: SonarConfigInterface) : TriggerConditionProcessor {
    /**
     * Created on the first event that passes the checks in process(), so it cannot be built in the
     * constructor.
     */
    private lateinit var aggregatorForBitRateFluctuation: BitrateStatisticsAggregator
    override val id: String
        get() = processorId

    /**
     * Zero means no trigger has fired yet. It holds wall-clock time from
     * System.currentTimeMillis(), not event time.
     */
    private var lastTriggerTimeMillis: Long = 0

    /**
     * Process the event and check whether the specified trigger condition has been met.
     *
     * @return true if the processed event results in a trigger condition being met, false if not.
     */
    override fun process(event: SonarEvent, triggerConditionsV2: TriggerConditionsV2): Boolean {
        // Check whether we can handle the given event
        val bitrate: Int
        // Only FragmentAcquisitionEvent carries a usable bitrate. Every other event returns false
        // before the aggregator or cooldown state is touched.
        when (event) {
            is FragmentAcquisitionEvent -> {
                // Truncates the fractional part, so a bitrate of 2500.9 is recorded as 2500.
                bitrate = event.bitrate.toInt()
            }
            is SonarSyeMetricsEvent -> return false
            else -> return false
        }

        // Check whether bitrate fluctuation trigger is enabled at present
        // Don't do anything if the bitrate fluctuation metrics are not present or are marked as absent
        if (isTriggerEnabled() && isTriggerConditionsV2Present() && triggerConditionsV2.bitrateFluctuation != null && triggerConditionsV2.bitrateFluctuation.isPresent) {
            // Built once. isDownshiftsOnly and the window size come from the first condition seen,
            // and later changes to them are not applied to this aggregator.
            if (!this::aggregatorForBitRateFluctuation.isInitialized) {
                val bitRateFluctuationMetricsCondition = triggerConditionsV2.bitrateFluctuation.get()
                aggregatorForBitRateFluctuation = DashBitrateFluctuationAggregator(
                    bitRateFluctuationMetricsCondition.isDownshiftsOnly,
                    bitRateFluctuationMetricsCondition.windowSizeMilliseconds.toLong())
            }
            // Add the current sample bitrate to the aggregator
            val eventTimeInMillis = TimeUnit.MILLISECONDS.convert(
                event.timestampInNanos,
                TimeUnit.NANOSECONDS)

            // The sample is added before the cooldown check, so fluctuations during cooldown still
            // count towards the next decision.
            aggregatorForBitRateFluctuation.addSample(bitrate, eventTimeInMillis)
            // Get the bitrate fluctuation count from the aggregator
            val fluctuationCount = aggregatorForBitRateFluctuation.getFluctuationCount()
            // Compute whether the fluctuation trigger condition has been met and trigger the event as appropriate
            val currentTime = System.currentTimeMillis()
            // With a 120000 ms window and 5 fluctuations, the rate is 2.5 per minute, which is
            // then compared with thresholdNetwork.
            val isBitrateFluctuationTriggerConditionMet = isBitrateFluctuationConditionMet(fluctuationCount,
                triggerConditionsV2.bitrateFluctuation.get().thresholdNetwork,
                triggerConditionsV2.bitrateFluctuation.get().windowSizeMilliseconds
            )
            // Check if we are moving out of cooldown time for trigger conditions & fluctuation count greater than threshold. If yes, return true
            if (CoolDownTracker.isOutsideCoolOffPeriod(triggerConditionsV2.bitrateFluctuation.get().cooldownPeriodSeconds, lastTriggerTimeMillis, currentTime) && isBitrateFluctuationTriggerConditionMet) {
                // Updated only when a trigger fires; the next trigger must wait
                // cooldownPeriodSeconds from this time.
                lastTriggerTimeMillis = currentTime
                return true
            }
        }
        return false
    }

    /**
     * Checks whether network degradation occurs given specified parameters
     * for fluctuation count, threshold value and window size.
     *
     * @param fluctuationCount The total number of fluctuations across the sampling window.
     * @param thresholdNetwork The threshold of fluctuations per unit time (minutes) above which
     * network degradation occurs.
     * @param windowSizeMs The size of the sampling window.
     * @return Whether network degradation has occurred, given the specified parameters.
     */
    internal fun isBitrateFluctuationConditionMet(
        fluctuationCount: Int, thresholdNetwork: Double,
        windowSizeMs: Int
    ): Boolean {
        // For example, 30000 ms gives 0.5 minutes.
        val windowDurationMinutes = windowSizeMs.toDouble() / MILLIS_IN_A_MINUTE
        // A zero or negative window returns false rather than dividing by zero, which would give
        // Infinity or NaN.
        return if (windowDurationMinutes > 0) {
            // Strictly greater, so a rate equal to the threshold does not trigger. For example, 3
            // fluctuations in 0.5 minutes gives 6.0.
            val fluctuationRatio = fluctuationCount / windowDurationMinutes
            fluctuationRatio > thresholdNetwork
        } else {
            false
        }
    }

    /**
     * Once the Sonar SDK has been initialized, we check if `triggerConditionsV2` bootstrap parameter
     * is present in `BootstrapAPI`. If it is not, then all event processing is disabled for this
     * instance.
     *
     * @return `true` if `triggerConditionsV2` is present, `false` otherwise.
     */
    @VisibleForTesting
    fun isTriggerConditionsV2Present(): Boolean {
        // Read on every call, so a newer bootstrap response takes effect immediately.
        val bootstrapResponse = sonarContext.bootstrapResponse
        // TriggerConditionsV2 is an OPTIONAL bootstrap API parameter.
        return bootstrapResponse.triggerConditionsV2.isPresent
    }

    /**
     * If bitrate fluctuation trigger is disabled in the Sonar config, return false.
     *
     * @return true if the bitrate fluctuation trigger is enabled, false if not.
     */
    @VisibleForTesting
    fun isTriggerEnabled(): Boolean {
        return sonarConfig.isSonarBitrateFluctuationTriggerEnabled
    }

    /**
     * MILLIS_IN_A_MINUTE is an Int equal to 60000.
     */
    companion object {
        /**
         * The processor id should be unique.
         */
        val processorId: String = triggerConditionType.BITRATE_FLUCTUATION.value
        /**
         * Number of milliseconds in a minute
         */
        val MILLIS_IN_A_MINUTE = 1000 * 60
    }

}
