package com.amazon.avod.sonarclientsdk.event

/**
 * Represents a player closed event.
 */
class PlayerClosedEvent : SonarEvent(SonarEventType.PlayerClosed)
