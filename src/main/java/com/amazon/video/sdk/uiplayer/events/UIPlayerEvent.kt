package com.amazon.video.sdk.uiplayer.events

import com.amazon.video.sdk.player.ContentConfig

/** Wrapper for events transmitted from renderer */
sealed class UIPlayerEvent {
    /**
     * Wrapper for ContentChangedEvent transmitted from uiplayer
     *
     * @param contentConfig the content config for the new content under the playback
     */
    data class ContentChanged(val contentConfig: ContentConfig) : UIPlayerEvent()

    /**
     * Wrapper for LiveScheduleItemChangedEvent transmitted from uiplayer
     *
     * @param oldScheduleItem the schedule item which was the upcoming/current live program. Note: this object
     *                          is always null for the first upstream event emission.
     * @param newScheduleItem the schedule item which is the current/upcoming (going to replace the old live
     *                          program schedule item) program on the playing linear title
     */
    data class LiveScheduleItemChanged(
        val oldScheduleItem: ScheduleItem?,
        val newScheduleItem: ScheduleItem?
    ) : UIPlayerEvent()
}
