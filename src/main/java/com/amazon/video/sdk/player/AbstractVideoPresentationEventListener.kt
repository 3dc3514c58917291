/*
 * Holds one shared, stateless video presentation listener with empty callback bodies; most of its
 * callbacks also receive the VideoPresentation they concern, and all arguments are ignored.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoPresentationEventListener
import com.amazon.avod.playbackresource.PlaybackResourcesInterface

/**
 * Abstract implementation of VideoPresentationEventListener that no-op's the original interface functions.
 */
object AbstractVideoPresentationEventListener : VideoPresentationEventListener {
    override fun onPlaybackResourcesAvailable(playbackResources: PlaybackResourcesInterface?) {}

    override fun onTerminated() {}

    override fun onCompletion(presentation: VideoPresentation?) {}

    override fun onPrepared(presentation: VideoPresentation?, dataSource: PlaybackDataSource?) {}

    /**
     * Unlike the other callbacks, both arguments here are non-null in the signature, though
     * neither is read.
     */
    override fun onStarted(presentation: VideoPresentation, dataSource: PlaybackDataSource) {}

    override fun onError(presentation: VideoPresentation?, errorCode: MediaErrorCode?) {}
}
