package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
/**
 * Represents a playback resumed event.
 */
class PlaybackResumedEvent
    () : SonarEvent(SonarEventType.PlaybackResumed)
