/*
 * Builds SignalStrengthEvent objects from a NetworkConnectionManager and the injected
 * NetworkPropertyAccessor, passing the 1000 ms polling timeout into each event. The no-argument
 * generateEvent uses the singleton manager, while the overloads that take a manager let tests
 * supply their own. The test poll(connectionManager) adds the enabled check in front of event
 * creation.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.NetworkPropertyAccessor
import com.amazon.avod.sonarclientsdk.platform.event.SignalStrengthEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.annotations.VisibleForTesting

/**
 * Captures the various signal strength indicators.
 */
class SignalStrengthEventGenerator(private var networkPropertyAccessor: NetworkPropertyAccessor) : AbstractEventGenerator() {
    companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SignalStrengthEvent::class.java)
        }
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.SIGNAL_STRENGTH_EVENT

    override val pollingTimeoutInMilliseconds: Long = 1000L

    override fun generateEvent(): SignalStrengthEvent = generateEvent(NetworkConnectionManager.getInstance())

    @VisibleForTesting
    fun generateEvent(connectionManager: NetworkConnectionManager): SignalStrengthEvent {
        // The generator's own timeout is handed to the event, so changing
        // pollingTimeoutInMilliseconds also changes the value each event receives.
        return SignalStrengthEvent(connectionManager, networkPropertyAccessor, pollingTimeoutInMilliseconds)
    }

    @VisibleForTesting
    fun poll(connectionManager: NetworkConnectionManager) : SignalStrengthEvent {
        // A disabled generator throws IllegalStateException instead of returning an event. When
        // enabled, the call gives the same result as generateEvent(connectionManager).
        if (!enabled) {
            throw IllegalStateException("Cannot poll while EventGenerator is disabled")
        }
        return generateEvent(connectionManager)
    }
}
