package com.amazon.avod.sonarclientsdk.event

/**
 * Represents a playback resumed event.
 */
class PlaybackResumedEvent
    () : SonarEvent(SonarEventType.PlaybackResumed)
