/*
 * Decides whether a session should report a proactive network degradation, using throughput and
 * latency samples from the shared EventAggregator singleton. process passes through gates in
 * order: the config flag and presence of the proactiveNetworkDegradation condition, then enable()
 * having been called plus the session start delay, then the cooldown since the last true result,
 * and finally a comparison of fault-window and normal-window averages. A true result stores the
 * trigger time, so the cooldown applies to later calls. Window sizes and thresholds come from the
 * condition, with fixed defaults when a field is absent.
 */
package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.util.CoolDownTracker
import com.amazon.avod.sonarclientsdk.platform.util.StartDelayTracker
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.metricType
import com.amazon.pvsonaractionservice.triggerConditionType
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableList

/**
 * This is the condition processor class for ProactiveNetworkDegradation trigger
 */
class ProactiveNetworkDegradationConditionProcessor(private val sonarContext: SonarInternalContext, private val sonarConfig: SonarConfigInterface) : TriggerConditionProcessor {

    /**
     * Set only by enable(), and only when the config flag is on at that moment; disable() never
     * clears it. Until it is set, isPastStartDelay returns false, so process always returns false.
     */
    private var isEnabled = false

    /**
     * Wall-clock time of the last true result from process; it starts at 0 and is handed to
     * CoolDownTracker together with the condition's cooldown seconds.
     */
    private var lastTriggerTimeMillis: Long = 0

    override val id: String
        get() = TRIGGER_ID

    /**
     * Process a trigger.
     *
     * Conditions:
     * 1. Check if the trigger is enabled.
     * 2. Check if the start condition is satisfied.
     * 3. Check if the cool-off period is satisfied.
     * 4. Check latency/throughput etc. degrade satisfied.
     *
     * If 1, 2, 3, 4 are all satisfied, then the condition to report a proactive degrade is met and return true,
     * otherwise there is no proactive degrade to be reported and return false.
     */
    override fun process(event: SonarEvent, triggerConditionsV2: TriggerConditionsV2): Boolean {
        // The config flag is read on every call, so switching it off stops triggers even after
        // enable(). The helpers below call get() on proactiveNetworkDegradation and rely on this
        // isPresent check.
        if (isTriggerEnabled(sonarConfig) && triggerConditionsV2.proactiveNetworkDegradation.isPresent) {
            val currentTimeInMillis = System.currentTimeMillis()
            // The start delay and the cooldown are both checked against the same clock snapshot.
            val isPastStartDelay = isPastStartDelay(currentTimeInMillis, triggerConditionsV2)
            if (isPastStartDelay && CoolDownTracker.isOutsideCoolOffPeriod(
                    triggerConditionsV2.proactiveNetworkDegradation.get().cooldownPeriodSeconds, lastTriggerTimeMillis, currentTimeInMillis)) {
                // The aggregator is queried only after both time gates pass.
                val isNetworkDegraded = isNetworkDegraded(triggerConditionsV2)
                if (isNetworkDegraded) {
                    // The clock is read again here, so the stored time is at or after the snapshot
                    // used for the gates.
                    lastTriggerTimeMillis = System.currentTimeMillis()
                    return true
                }
            }
        }
        return false
    }

    private fun isNetworkDegraded(triggerConditionsV2: TriggerConditionsV2): Boolean {
        // Both checks run before they are combined, so throughput samples are fetched even when
        // latency already shows degradation.
        val isNetworkLatencyDegraded: Boolean = checkForNetworkLatencyIssue(triggerConditionsV2)
        val isTputDegraded: Boolean = checkForThroughputReduced(triggerConditionsV2)

        return isNetworkLatencyDegraded || isTputDegraded
    }

    private fun checkForThroughputReduced(triggerConditionsV2: TriggerConditionsV2): Boolean {
        val faultWindowEntriesNumber = getNetworkDegradationFaultWindowSampleSize(triggerConditionsV2)
        val normalWindowEntriesNumber = getNetworkDegradationSteadyWindowSampleSize(triggerConditionsV2)
        val networkTputRegressionRatioThreshold = getNetworkTputRegressionRatioThreshold(triggerConditionsV2)
        val faultWindowValues = aggregator
                .getFaultWindowValues(metricType.NETWORK_THROUGHPUT, faultWindowEntriesNumber)
        // The normal window is given the fault window size as well as its own size.
        val normalWindowValues = aggregator
                .getNormalWindowValues(metricType.NETWORK_THROUGHPUT, faultWindowEntriesNumber, normalWindowEntriesNumber)

        // With no samples in either window, no throughput degradation is reported.
        if (faultWindowValues.isEmpty() || normalWindowValues.isEmpty()) {
            return false
        }

        // classify windows
        val faultWindowTarget: ImmutableList<Double> = ImmutableList.copyOf(faultWindowValues.map { it.value!!.toDouble() })
        val normalWindowTarget: ImmutableList<Double> = ImmutableList.copyOf(normalWindowValues.map { it.value!!.toDouble() })
        val faultWindowAvg = faultWindowTarget.average()
        val normalWindowAvg = normalWindowTarget.average()

        // Throughput counts as degraded when the fault average, multiplied by the ratio, is still
        // below the normal average. With the default 2.0 and a normal average of 10, a fault
        // average of 4 gives 8 < 10, which is true; a fault average of 5 gives 10 < 10, which is
        // false.
        return faultWindowAvg * networkTputRegressionRatioThreshold < normalWindowAvg
    }

    /**
     * Checks for the network latency degradation with values available in fault and normal window from aggregator
     */
    private fun checkForNetworkLatencyIssue(triggerConditionsV2: TriggerConditionsV2): Boolean {
        val faultWindowEntriesNumber = getNetworkDegradationFaultWindowSampleSize(triggerConditionsV2)
        val normalWindowEntriesNumber = getNetworkDegradationSteadyWindowSampleSize(triggerConditionsV2)
        val latencySpikeThreshold = getNetworkLatencySpikeRatioThreshold(triggerConditionsV2)
        val maxPlaybackNetworkLatencyMs = getMaxPlaybackNetworkLatencyMs(triggerConditionsV2)

        val faultWindowValues = aggregator
                .getFaultWindowValues(metricType.NETWORK_LATENCY, faultWindowEntriesNumber)
        val normalWindowValues = aggregator
                .getNormalWindowValues(metricType.NETWORK_LATENCY, faultWindowEntriesNumber, normalWindowEntriesNumber)

        if (faultWindowValues.isEmpty() || normalWindowValues.isEmpty()) {
            return false
        }

        val faultWindowTarget: ImmutableList<Double> = ImmutableList.copyOf(faultWindowValues.map { it.value!!.toDouble() })
        val normalWindowTarget: ImmutableList<Double> = ImmutableList.copyOf(normalWindowValues.map { it.value!!.toDouble() })
        val faultWindowAvg = faultWindowTarget.average()
        val normalWindowAvg = normalWindowTarget.average()

        // Both parts must hold. With the defaults 2.0 and 500 ms, normal 300 and fault 600 give
        // 600 >= 600 and 600 > 500, which is true. Normal 200 and fault 450 pass the ratio, since
        // 450 >= 400, but fail the 500 ms floor.
        return faultWindowAvg >= latencySpikeThreshold * normalWindowAvg && faultWindowAvg > maxPlaybackNetworkLatencyMs
    }

    /**
     * These getters fall back to defaults when the optional field is absent: ratio 2.0, steady
     * window 10, fault window 5, latency floor 500 ms and spike ratio 2.0. Each calls get() on
     * proactiveNetworkDegradation and so depends on process having checked that it is present.
     */
    private fun getNetworkTputRegressionRatioThreshold(triggerConditionsV2: TriggerConditionsV2): Double {
        if (triggerConditionsV2.proactiveNetworkDegradation.get().networkTputRegressionRatioThreshold.isPresent) {
            return triggerConditionsV2.proactiveNetworkDegradation.get().networkTputRegressionRatioThreshold.get()
        }

        return 2.0
    }

    private fun getNetworkDegradationSteadyWindowSampleSize(triggerConditionsV2: TriggerConditionsV2): Int {
        if (triggerConditionsV2.proactiveNetworkDegradation.get().networkDegradationSteadyWindowSampleSize.isPresent) {
            return triggerConditionsV2.proactiveNetworkDegradation.get().networkDegradationSteadyWindowSampleSize.get()
        }

        return 10
    }

    private fun getNetworkDegradationFaultWindowSampleSize(triggerConditionsV2: TriggerConditionsV2): Int {
        if (triggerConditionsV2.proactiveNetworkDegradation.get().networkDegradationFaultWindowSampleSize.isPresent) {
            return triggerConditionsV2.proactiveNetworkDegradation.get().networkDegradationFaultWindowSampleSize.get()
        }

        return 5
    }

    private fun getMaxPlaybackNetworkLatencyMs(triggerConditionsV2: TriggerConditionsV2): Long {
        if (triggerConditionsV2.proactiveNetworkDegradation.get().maxPlaybackNetworkLatencyMs.isPresent) {
            return triggerConditionsV2.proactiveNetworkDegradation.get().maxPlaybackNetworkLatencyMs.get()
        }

        return 500
    }

    private fun getNetworkLatencySpikeRatioThreshold(triggerConditionsV2: TriggerConditionsV2): Double {
        if (triggerConditionsV2.proactiveNetworkDegradation.get().networkLatencySpikeRatioThreshold.isPresent) {
            return triggerConditionsV2.proactiveNetworkDegradation.get().networkLatencySpikeRatioThreshold.get()
        }

        return 2.0
    }

    /**
     * Returns EventAggregator.INSTANCE on every access; both degradation checks read their samples
     * through this getter.
     */
    @get:VisibleForTesting
    val aggregator: EventAggregator
        // this is for mocking in unit test
        get() = EventAggregator.INSTANCE

    /**
     * Returns false, and so blocks the trigger, unless enable() has run, a session start time is
     * known and the condition carries a start delay.
     */
    private fun isPastStartDelay(currentTimeInMillis: Long, triggerConditions: TriggerConditionsV2): Boolean {
        if (!isEnabled) {
            return false
        }

        if (sonarContext.sessionStartTime == null || triggerConditions.proactiveNetworkDegradation.get().sessionStartToTriggerDelaySeconds == null || !triggerConditions.proactiveNetworkDegradation.get().sessionStartToTriggerDelaySeconds.isPresent) {
            return false
        }
        // make sure the start time delay seconds for proactive network degradation has reached:
        val sessionStartTime = sonarContext.sessionStartTime!!
        // The delay is in seconds and is measured from the session start time held in the internal
        // context.
        return StartDelayTracker.isPastStartTimeDelay(currentTimeInMillis, sessionStartTime, triggerConditions.proactiveNetworkDegradation.get().sessionStartToTriggerDelaySeconds
                .or(DEFAULT_START_DELAY))
    }

    private fun isTriggerEnabled(sonarConfig: SonarConfigInterface): Boolean {
        return sonarConfig.isSonarProactiveNetworkDegradationTriggerEnabled
    }

    /**
     * A single call only turns the trigger on if the config flag is set at that time. When the
     * flag is off, the trigger stays off until enable() is called again with the flag on.
     */
    override fun enable() {
        if (!isEnabled && isTriggerEnabled(sonarConfig)) {
            isEnabled = true
        }
    }

    /**
     * Leaves isEnabled unchanged, so an enabled processor stays enabled.
     */
    override fun disable() {}

    companion object {
        /**
         * Default delay before enabling this trigger. A value of 0 will bypass this delay period
         */
        const val DEFAULT_START_DELAY = 0L

        /**
         * Served as this processor's id.
         */
        val TRIGGER_ID: String = triggerConditionType.PROACTIVE_NETWORK_DEGRADATION.value
    }
}
