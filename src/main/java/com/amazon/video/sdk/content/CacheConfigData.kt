/*
 * Holds per-call cache settings with defaults of medium priority, MAX caching level, maximum time
 * to live, non-deferrable and unknown source; @JvmOverloads gives Java callers overloads that omit
 * trailing arguments.
 */
package com.amazon.video.sdk.content

import com.amazon.avod.media.TimeSpan

/**
 * Data object holding cache configurations
 */
public data class CacheConfigData @JvmOverloads constructor(
    override val cachePriority: CachePriority = CachePriority.MEDIUM,

    override val cachingLevel: CacheLevel? = CacheLevel.MAX,

    override val timeToLive: TimeSpan = TimeSpan.MAX_VALUE,

    override val isDeferrable: Boolean = DEFAULT_IS_DEFERRABLE,

    override val source: String = UNKNOWN_SOURCE,
) : CacheConfig {
    /**
     * These constants back the isDeferrable and source constructor defaults.
     */
    public companion object {
        public const val DEFAULT_IS_DEFERRABLE: Boolean = false
        public const val UNKNOWN_SOURCE: String = "unknown"
    }
}
