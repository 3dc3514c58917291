package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.util.CoolDownTracker
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType
import com.google.common.annotations.VisibleForTesting

class ProactiveReportConditionProcessor(private val sonarConfig: SonarConfigInterface) : TriggerConditionProcessor {

    override val id: String
        get() = processorId

    private var lastTriggerTimeMillis: Long = 0

    /**
     * Process a trigger.
     *
     * Determine whether to report proactively based on ProactiveReportTriggerCondition configuration.
     *
     * Conditions:
     * 1. Check if the trigger is enabled using client side feature gate.
     * 2. Check random number is lesser than or equal to probability factor defined in config.
     * 3. Check if the cool-off period is satisfied.
     *
     * If 1, 2 and 3 are all satisfied, then the condition to report a proactive degrade is met and return true,
     * otherwise there is no proactive degrade to be reported and return false.
     */
    override fun process(event: SonarEvent, triggerConditions: TriggerConditionsV2): Boolean {
        if (!sonarConfig.isSonarProactiveReportTriggerEnabled) {
            return false
        }

        val proactiveReportTriggerConditionOptional = triggerConditions.proactiveReport
        if (proactiveReportTriggerConditionOptional == null || !proactiveReportTriggerConditionOptional.isPresent) {
            return false
        }

        val proactiveReportTriggerCondition = proactiveReportTriggerConditionOptional.get()
        val probabilityFactor = proactiveReportTriggerCondition.probabilityFactor
        val currentTimeInMillis = System.currentTimeMillis()

        // The random draw runs first. The cool-off is only consulted when the draw passes, so the
        // timestamp advances only when both pass.
        return isProbabilityConditionMet(probabilityFactor) &&
                CoolDownTracker
                        .isOutsideCoolOffPeriod(
                                proactiveReportTriggerCondition.cooldownPeriodSeconds,
                                lastTriggerTimeMillis,
                                currentTimeInMillis)
                .also {
                    if (it) lastTriggerTimeMillis = System.currentTimeMillis()
                }
    }

    @VisibleForTesting
    fun isProbabilityConditionMet(probabilityFactor: Int): Boolean {
        // For example, a factor of 30 passes on draws 1 through 30, about a 30% chance. A factor
        // of 0 or less never passes, and 100 or more always passes.
        return getRandomFrom1to100() <= probabilityFactor
    }

    private fun getRandomFrom1to100(): Int {
        // The range includes both 1 and 100.
        return (1..100).random()
    }

    companion object {
        val processorId: String = triggerConditionType.PROACTIVE_REPORT.value
    }
}
