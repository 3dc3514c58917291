package com.amazon.avod.playbackclient.continuousplay

import androidx.core.util.Consumer
import com.amazon.avod.media.playback.ContentType
import com.amazon.video.sdk.player.PlaybackEnvelope

/**
 * Retrieves the continuous play data for a title.
 */
interface ContinuousPlayDataRetrieverInterface {
    /**
     * Returns the model directly and blocks the caller; the playback envelope may be null.
     */
    fun retrieveSync(titleId: String, contentType: ContentType, playbackEnvelope: PlaybackEnvelope?): ContinuousPlayModel

    /**
     * Delivers the result through the consumer instead of returning it.
     */
    fun retrieveRefreshedLiveAsync(titleId: String, consumer: Consumer<ContinuousPlayModel>)

    /**
     * USED FOR OFFLINE MODE.
     *
     * The interface to retrieve list of episodes' titleIds as continuous play from downloads.
     */
    fun retrieveFromDownloadsForOfflineMode(titleId: String): ContinuousPlayModel
}
