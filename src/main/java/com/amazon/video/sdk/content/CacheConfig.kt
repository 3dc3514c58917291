package com.amazon.video.sdk.content

import com.amazon.avod.media.TimeSpan

/**
 * Cache configuration provided per call of [LocalContentManager.cache]
 */
public interface CacheConfig {
    /**
     * Relative priority for a content download within the scope of [LocalContentManager]
     *
     * E.g., Assuming downloads of 2 content items are requested concurrently and
     * there is only support for a single download at a time on the device
     * and 1 is lower priority than 2, then 2 would be downloaded first as it has a higher priority.
     *
     * @return priority level
     */
    public val cachePriority: CachePriority

    /**
     * If the content is deferrable (i.e., Lower priority relative to other actively downloading content)
     *
     * @return is the download deferrable
     */
    @Deprecated(message = "Will have usages replaced with cachePriority")
    public val isDeferrable: Boolean

    /**
     * Unused field
     *
     * @return the source of the download initiator
     */
    @Deprecated(message = "Unused")
    public val source: String

    /**
     * TTL for downloaded content
     *
     * @return time to live for downloaded content
     */
    @Deprecated(message = "Cache will be re-architected as LRU which will alleviate need of this field.")
    public val timeToLive: TimeSpan

    /**
     * Content caching configuration level that overrides the default caching configuration
     *
     * @return Content caching configuration level
     *          - NULL => fallback to default configuration
     */
    public val cachingLevel: CacheLevel?
}
