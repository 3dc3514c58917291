package com.amazon.video.sdk.player

import android.view.ViewGroup
import com.amazon.avod.media.playback.VideoPresentation

/**
 * Data to notify lifecycle events of the player's PlaybackSession.
 */
interface PlaybackSessionLifecycle {
    /**
     * This will get called after Video has been "prepared" and before it begins the playback
     * @param videoPresentation playback data, including the video presentation.
     */
    fun onPrepared(videoPresentation: VideoPresentation)

    /**
     * This will get called after or at the time when Video has started the playback with an active presentation
     * @param videoPresentation playback data, including the video presentation.
     * Note: videoPresentation passed as input here could vary from the one at the time of onPrepared event.
     */
    fun onStarted(videoPresentation: VideoPresentation) = Unit

    /**
     * This will get called when the playback session is destroyed.
     */
    fun onDestroy()

    /**
     * If the parent [android.view.ViewGroup] of the player changes, this will get called
     * to let the listeners know about the new parent.
     *
     * @param parentView parent view of the player.
     */
    fun onParentViewChanged(parentView: ViewGroup)

    /**
     * Declared separately from onDestroy. Like onDestroy and unlike onStarted, it has no default
     * body, so every implementer of this interface must supply its own handling for it.
     */
    fun onTerminate()
}
