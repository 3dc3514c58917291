package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
/**
 * Represents a rebuffer timeout event.
 */
class RebufferTimeoutEvent
    : SonarEvent(SonarEventType.RebufferTimout)
