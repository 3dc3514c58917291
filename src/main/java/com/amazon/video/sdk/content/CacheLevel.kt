package com.amazon.video.sdk.content

/**
 * Caching configuration levels
 *
 * @property level reference number for level
 */
public enum class CacheLevel(public val level: Int) {
    /**
     * Levels ascend from 1 to 4; MAX is the default.
     */
    ULTRA_DATA_SAVER(level = 1),

    DATA_SAVER(level = 2),

    BALANCED(level = 3),

    MAX(level = 4),
}
