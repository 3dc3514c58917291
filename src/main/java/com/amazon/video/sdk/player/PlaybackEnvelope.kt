package com.amazon.video.sdk.player

import java.io.Serializable

/**
 * PlaybackEnvelope
 */
interface PlaybackEnvelope : Serializable {
    /**
     * The encoded envelope.
     */
    val envelope: String
    /**
     * A unique correlation id.
     */
    val correlationId: String?

    /**
     * Expiration time set to the playbackEnvelope, expired after this.
     */
    val expiryTimeMs: Long?

    /**
     * The contentTitleId of the playback envelope
     */
    val titleId: String
}
