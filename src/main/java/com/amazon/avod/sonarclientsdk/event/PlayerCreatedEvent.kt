package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
/**
 * Represents a player created event.
 */
class PlayerCreatedEvent : SonarEvent(SonarEventType.PlayerCreated)
