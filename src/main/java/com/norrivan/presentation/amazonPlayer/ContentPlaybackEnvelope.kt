/*
 * Adapts PlayContent's Amazon envelope data to the SDK's PlaybackEnvelope. A null content or
 * missing fields yield empty strings, and correlationId and expiryTimeMs are always null.
 */
package com.norrivan.presentation.amazonPlayer

import com.amazon.video.sdk.player.PlaybackEnvelope
import com.norrivan.domain.playFlowActions.PlayContent

class ContentPlaybackEnvelope(content: PlayContent?) :
    PlaybackEnvelope {
    private val _amazonEnvelope = content?.amazonPlaybackEnvelope?.envelope ?: ""
    private val _contentId = content?.amazonPlaybackEnvelope?.id ?: ""
    override val correlationId: String? = null
    override val envelope: String get() = _amazonEnvelope
    override val expiryTimeMs: Long? = null
    override val titleId: String get() = _contentId
}
