/*
 * Offers a single stateless instance of the playback event listener in which each callback, from
 * resource arrival through prepare, start, completion, error and termination, has an empty body.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.playback.PlaybackEventListener
import com.amazon.avod.playbackresource.PlaybackResourcesInterface

/**
 * Abstract implementation of PlaybackEventListener that no-op's the original interface functions.
 */
object AbstractPlaybackEventListener : PlaybackEventListener {
    override fun onPlaybackResourcesAvailable(playbackResources: PlaybackResourcesInterface) {}

    override fun onTerminated() {}

    override fun onCompletion() {}

    override fun onPrepared(dataSource: PlaybackDataSource?) {}

    override fun onStarted(dataSource: PlaybackDataSource) {}

    /**
     * A null error code is ignored just like a non-null one.
     */
    override fun onError(errorCode: MediaErrorCode?) {}
}
