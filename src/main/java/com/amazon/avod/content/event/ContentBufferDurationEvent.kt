package com.amazon.avod.content.event

import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.PlayableContent
import com.amazon.avod.content.smoothstream.manifest.StreamType
import com.amazon.avod.media.TimeSpan

/**
 * Event posted on the player event bus containing information about buffer duration.
 */
class ContentBufferDurationEvent(playableContent: PlayableContent,
                                 sessionType: ContentSessionType,
                                 val timestamp: TimeSpan,
                                 val currentBufferDurationMillis: Long,
                                 val maxBufferDurationMillis: Long,
                                 val streamType: StreamType) :
        ContentEventBase(playableContent, sessionType) {
}
