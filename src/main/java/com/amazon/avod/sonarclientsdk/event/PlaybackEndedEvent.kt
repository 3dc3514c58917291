package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
/**
 * Represents a playback ended event.
 */
class PlaybackEndedEvent
/**
 * The timestamp is taken in nanoseconds, unlike the millisecond manifest events.
 */
constructor(timeInNanos: Long) : SonarEvent(SonarEventType.PlaybackEnded, timeInNanos)
