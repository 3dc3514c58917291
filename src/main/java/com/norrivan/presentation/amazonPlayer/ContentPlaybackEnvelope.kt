package com.norrivan.presentation.amazonPlayer

import com.amazon.video.sdk.player.PlaybackEnvelope
import com.norrivan.domain.playFlowActions.PlayContent

class ContentPlaybackEnvelope(content: PlayContent?) :
    PlaybackEnvelope {
    /**
     * Missing envelope data becomes empty strings. No correlation id or expiry time is supplied.
     */
    private val _amazonEnvelope = content?.amazonPlaybackEnvelope?.envelope ?: ""
    private val _contentId = content?.amazonPlaybackEnvelope?.id ?: ""
    override fun getCorrelationId(): String? = null
    override fun getEnvelope(): String = _amazonEnvelope
    override fun getExpiryTimeMs(): Long? = null
    override fun getTitleId(): String = _contentId
}
