package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType

class NetworkOutageEventConditionProcessor : TriggerConditionProcessor {

    override val id: String
        get() = processorId

    override fun process(event: SonarEvent, triggerConditions: TriggerConditionsV2): Boolean {
        // Bypass the processor if the networkOutage condition is missing or not present
        if (triggerConditions.networkOutage == null || !triggerConditions.networkOutage.isPresent) {
            return false
        }

        // Only network events carrying the network outage trigger id match
        val triggerId = triggerConditions.networkOutage.get().id.value

        // A match needs both the Network event type and the NETWORK_OUTAGE id, so a mismatch in
        // either rejects the event.
        return event.type == SonarEventType.Network &&
                triggerConditionType.NETWORK_OUTAGE.value.equals(triggerId)
    }

    companion object {
        val processorId: String = triggerConditionType.NETWORK_OUTAGE.value
    }
}
