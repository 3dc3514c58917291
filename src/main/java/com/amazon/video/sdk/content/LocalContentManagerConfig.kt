package com.amazon.video.sdk.content

import com.amazon.avod.media.TimeSpan

/**
 * The configuration settings for proactive content caching/downloading
 */
public interface LocalContentManagerConfig {
    /**
     * Maximum number of additional bytes allowed for media content caching
     *
     * @return number of bytes allowed to be allocated to content cache
     */
    public val allocationBytes: Long

    /**
     * Content caching configuration level
     *
     * NULL => fallback to media player default cache configuration
     *
     * @return Default content caching configuration level
     */
    public val defaultCachingLevel: CacheLevel?

    /**
     * Directory on disk where downloads should be stored
     *
     * @return Path on disk where download contents should be stored
     */
    @Deprecated("Unused")
    public val storagePath: String?

    /**
     * Default TTL for downloads
     *
     * @return time to live for downloaded content
     */
    @Deprecated("Handled by Heuristics")
    public val cacheDuration: TimeSpan?

    /**
     * Unique identifier for application
     *
     * @return application client id
     */
    @Deprecated("Will move to CacheConfig")
    public val clientId: String?
}
