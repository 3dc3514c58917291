package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.SonarEvent
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType

/**
 * A Trigger condition processor for buffer exhaustion unique ID.
 */
internal class BufferExhaustionConditionProcessor (
    private val sonarConfig: SonarConfigInterface
) : TriggerConditionProcessor {

    /**
     * The processor id should be unique.
     */
    override val id: String
        get() = processorId

    override fun process(event: com.amazon.avod.sonarclientsdk.event.SonarEvent, triggerConditions: TriggerConditionsV2): Boolean {

        // If the server is not asking to detect and report buffer exhaustion, do nothing.
        if (triggerConditions.unexpectedBufferExhaustion?.isPresent != true) {
            // Returns early when the optional is missing or marked absent.
            return false
        }

        // The id is taken from the server condition, not from this processor.
        val uniqueId: String = triggerConditions.unexpectedBufferExhaustion.get().id.value

        // Start and complete events can trigger the 'UnexpectedBufferExhaustion' condition,
        // depending on player configuration.
        val eventList = if (sonarConfig.isReportOnRebufferEndEnabled) {
            // Both Rebuffer and RebufferComplete can trigger, so one rebuffer may be reported
            // twice.
            UNEXPECTED_REBUFFER_EVENTS
        } else {
            UNEXPECTED_REBUFFER_START_EVENTS
        }

        // Both checks are needed: the event type must match and the condition id must equal
        // UNEXPECTED_BUFFER_EXHAUSTION, otherwise nothing triggers.
        return eventList.contains(event.type) &&
                triggerConditionType.UNEXPECTED_BUFFER_EXHAUSTION.value == uniqueId
    }

    companion object {
        /**
         * The processor id should be unique.
         */
        val processorId: String = triggerConditionType.UNEXPECTED_BUFFER_EXHAUSTION.value

        /**
         * The list of events when start is reported and report on rebuffer end is TURNED OFF.
         */
        private val UNEXPECTED_REBUFFER_START_EVENTS = listOf(
            SonarEvent.SonarEventType.Rebuffer
        )

        /**
         * The list of events when either Start / Complete events should trigger.
         */
        private val UNEXPECTED_REBUFFER_EVENTS = listOf(
            SonarEvent.SonarEventType.Rebuffer,
            SonarEvent.SonarEventType.RebufferComplete
        )
    }

}
