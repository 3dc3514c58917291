package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.triggerConditionType

class PlaybackRestartConditionProcessor : TriggerConditionProcessor {

    override val id: String
        get() = processorId

    override fun process(event: SonarEvent, triggerConditions: TriggerConditionsV2): Boolean {
        // Bypass the processor if the playbackRestart condition is missing or not present
        if (triggerConditions.playbackRestart == null || !triggerConditions.playbackRestart.isPresent) {
            return false
        }

        // Only playback restart events carrying the playback restart trigger id match
        val triggerId = triggerConditions.playbackRestart.get().id.value

        // A match needs both the PlaybackRestartEvent type and the PLAYBACK_RESTART id, so a
        // mismatch in either rejects the event.
        return event.type == SonarEventType.PlaybackRestartEvent &&
                triggerConditionType.PLAYBACK_RESTART.value == triggerId
    }

    companion object {
        val processorId: String = triggerConditionType.PLAYBACK_RESTART.value
    }
}
