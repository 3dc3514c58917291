package com.amazon.avod.playbackclient.mediacommand

import android.os.Bundle

/**
 * The client implements this; each method answers one media command, passing through the seek
 * position or the custom action's extras.
 */
interface PlaybackMediaCommandsHandlerInterface {

    /**
     * Trigger play event in client.
     */
    fun onPlay()

    /**
     * Trigger pause event in client.
     */
    fun onPause()

    /**
     * Trigger skip to next event in client.
     */
    fun onSkipToNext()

    /**
     * Trigger seek to new video position event in client.
     */
    fun onSeekTo(videoPosition: Long)

    /**
     * Trigger custom action in client.
     */
    fun onCustomAction(action: String, extras: Bundle)
}
