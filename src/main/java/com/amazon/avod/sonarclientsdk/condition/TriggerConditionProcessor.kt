package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.pvsonaractionservice.TriggerConditionsV2

/**
 * The Trigger Condition Processor will process the Trigger Conditions [TriggerConditionsV2] to check whether
 * the Event [SonarEvent] has met the condition provided.
 */
interface TriggerConditionProcessor : SonarInterruptibleComponent {
    /**
     * The lifecycle hooks default to no-ops, so a processor only has to implement getId and the
     * two-argument process.
     */
    override fun disable() {}

    override fun enable() {}

    /**
     * Return the id of this processor
     */
    val id: String

    /**
     * The context overload from SonarInterruptibleComponent does nothing here; condition checks go
     * through the event overload below.
     */
    override fun process(sonarContext: SonarInternalContext) {}

    /**
     * Process the Sonar Event [SonarEvent] with given Trigger Conditions [TriggerConditionsV2] to
     * determine whether the Event has met the condition or not
     */
    fun process(event: SonarEvent, triggerConditionsV2: TriggerConditionsV2): Boolean

    override fun removeInstance() {}

    /**
     * Config changes are ignored by default; a processor that depends on settings must override
     * this.
     */
    override fun updatePreferences(sonarConfig: SonarConfigInterface) {}
}
