/*
 * Answers each poll with a new NetworkClusterLabelRequestEvent that carries the
 * NETWORK_CLUSTER_LABEL_ON_REQUEST player event, without keeping any state between polls. The
 * event classes reported through the companion name SonarClusterLabelEvent rather than the request
 * type.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarClusterLabelEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.NetworkClusterLabelRequestEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

/**
 * Reports when Network Cluster Label event is requested.
 */
class NetworkClusterLabelRequestEventGenerator : AbstractEventGenerator() {
    companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarClusterLabelEvent::class.java)
        }
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.CLUSTER_LABEL_REQUEST_EVENT

    override val pollingTimeoutInMilliseconds: Long = 1000L

    override fun generateEvent(): NetworkClusterLabelRequestEvent {
        // A fresh event object is built on every call, and the fixed player-event constant is its
        // only input.
        return NetworkClusterLabelRequestEvent(PlayerEventGeneratorListener.PlayerEvent.NETWORK_CLUSTER_LABEL_ON_REQUEST)
    }
}
