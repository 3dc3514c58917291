package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
/**
 * Represents a player closed event.
 */
class PlayerClosedEvent : SonarEvent(SonarEventType.PlayerClosed)
