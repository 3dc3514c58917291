/*
 * Wraps a PlayerEvent as a Sonar NetworkClusterLabelRequestEvent to request collection of network
 * cluster label info. The constructor is internal, so Factory.createEvent is the way to build one
 * from outside the module.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener.PlayerEvent

/**
 * An event representing the request for collecting network cluster label info
 */
class NetworkClusterLabelRequestEvent internal constructor(val event: PlayerEvent) : SonarEvent(SonarEventType.NetworkClusterLabelRequestEvent) {
    abstract class Factory {
        companion object {
            fun createEvent(event: PlayerEvent): NetworkClusterLabelRequestEvent {
                return NetworkClusterLabelRequestEvent(event)
            }
        }
    }
}
