package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.contentType
import com.amazon.pvsonaractionservice.streamingType

/**
 * Represents a playback started event.
 */
class PlaybackStartedEvent
    (val consumptionId: String,
     val titleId: String,
     val isLive: Boolean,
     timeInNanos: Long,
     val streamingType: streamingType,
     val contentTypeValue: contentType,
     val playbackUrls: RetrievedPlaybackUrls?) : SonarEvent(SonarEventType.PlaybackStarted, timeInNanos)
