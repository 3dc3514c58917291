package com.amazon.video.sdk.content

import com.amazon.avod.media.TimeSpan

/**
 * The configuration settings to be used for proactive caching/downloading feature
 */
public data class LocalContentManagerConfigData(
    override val allocationBytes: Long,

    override val defaultCachingLevel: CacheLevel? = CacheLevel.MAX,

    override val storagePath: String?,

    override val cacheDuration: TimeSpan?,

    override val clientId: String?
) : LocalContentManagerConfig {
    /**
     * Because defaultCachingLevel comes before parameters without defaults, callers can skip it
     * only by using named arguments, as done here. An allocationBytes of 0 allows no additional
     * bytes for caching.
     */
    public companion object {
        /**
         * Default configuration allocating 0 bytes, MAX cache configuration,
         * no storage destination, no cache duration and no client id
         */
        public val defaultConfig: LocalContentManagerConfigData = LocalContentManagerConfigData(
            allocationBytes = 0L,
            defaultCachingLevel = CacheLevel.MAX,
            storagePath = null,
            cacheDuration = null,
            clientId = null)
    }
}
