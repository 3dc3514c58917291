package com.amazon.avod.sonarclientsdk.event

/**
 * Represents a playback ended event.
 */
class PlaybackEndedEvent
/**
 * The timestamp is taken in nanoseconds, unlike the millisecond manifest events.
 */
constructor(timeInNanos: Long) : SonarEvent(SonarEventType.PlaybackEnded, timeInNanos)
