package com.amazon.avod.sonarclientsdk.event

/**
 * Represents a rebuffer timeout event.
 */
class RebufferTimeoutEvent
    : SonarEvent(SonarEventType.RebufferTimout)
