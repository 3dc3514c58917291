package com.amazon.avod.sonarclientsdk.event

/**
 * Represents a player created event.
 */
class PlayerCreatedEvent : SonarEvent(SonarEventType.PlayerCreated)
