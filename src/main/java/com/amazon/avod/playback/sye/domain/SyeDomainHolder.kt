package com.amazon.avod.playback.sye.domain

import com.amazon.avod.media.playback.util.LiveLookbackMetadata
import com.amazon.sye.SyeDomain

/**
 * This class holds all information required to play a specific domain.
 */
data class SyeDomainHolder(
        val domainUrl: String,
        val domainName: String,
        val token: String,
        val channelId: String,
        val consumptionId: String,
        val liveLookbackMetadata: LiveLookbackMetadata,
        val startUtcMillis: Long,
        val durationMillis: Long) {
    /**
     * Only the URL and name go into SyeDomain; token, channel, consumption id and timing stay on
     * the holder.
     */
    fun getSyeDomain(): SyeDomain = SyeDomain(domainUrl, domainName)
}
