package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod

/**
 * An event generator that is polled for events.
 */
interface SonarEventGenerator: SonarInterruptibleComponent {
    /**
     * Implemented by generator companion objects to report the event classes they produce.
     */
    interface SonarEventGeneratorCompanionObject {
        /**
         * Lets the produced event classes be queried on the class itself, without creating a
         * generator.
         */
        fun getProcessedEventClasses(): Collection<Class<out SonarEvent>>
    }

    /**
     * ComponentMethod to record polling result.
     */
    val failureMetric: ComponentMethod

    /**
     * The generators here all set this to 1000.
     */
    val timeoutInMilliseconds: Long

    /**
     * Whether the event generator is enabled.
     */
    val isEnabled: Boolean

    /**
     * Poll for event.
     */
    fun poll(): SonarEvent
}
