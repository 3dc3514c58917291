/*
 * Matches a Sonar event against the SYE fallback mid-stream trigger: only a SyeFallbackEvent
 * matches, and only when a syeFallback condition whose id equals this processor's id is present.
 */
package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType

/**
 * Processor for processing SYE Fallback Mid-Stream Trigger condition within TriggerCondition
 */
class SyeFallbackMidStreamConditionProcessor : TriggerConditionProcessor {

    override val id: String
        get() = processorId

    override fun process(
        event: SonarEvent,
        triggerConditions: TriggerConditionsV2
    ): Boolean {
        // A null or empty syeFallback means no such condition is configured, so nothing matches.
        if (triggerConditions.syeFallback == null || !triggerConditions.syeFallback.isPresent()) {
            return false
        }

        val fallback: String = triggerConditions.syeFallback.get().id.value
        return event.type == com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType.SyeFallbackEvent &&
                triggerConditionType.SYE_FALLBACK_MID_STREAM.value == fallback
    }


    companion object {
        /**
         * The same enum value serves as both the processor id and the fallback id compared in
         * process.
         */
        val processorId: String = triggerConditionType.SYE_FALLBACK_MID_STREAM.value
    }
}
