package com.amazon.avod.playbackclient.mediacommand

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat

/**
 * onPrepare supplies the command handler and the metadata; state and extras updates follow, and
 * reset starts the cycle over.
 */
interface MediaCommandManagerInterface {

    /**
     * Check whether media command is enabled.
     *
     * @return true if enabled,  false otherwise.
     */
    fun isMediaCommandEnabled(): Boolean

    /**
     * Notify media session playback metadata.
     */
    fun onPrepare(
        playbackMediaCommandsHandler: PlaybackMediaCommandsHandlerInterface,
        mediaMetadataCompat: MediaMetadataCompat)

    /**
     * Notify media session playback state such as position, rate and state.
     */
    fun updateMediaSessionPlaybackState(
        playState: Int,
        videoPosition: Long,
        speed: Float,
        actions: Long)

    /**
     * Update event callback.
     */
    fun updateMediaSessionExtras(newMesdiaSessionExtras: Bundle)

    /**
     * getter callback.
     */
    fun getCurrentMediaSessionExtras(): Bundle
    /**
     * Reset media command manager.
     */
    fun reset()
}
