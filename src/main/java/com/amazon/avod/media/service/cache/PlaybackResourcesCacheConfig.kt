/*
 * Supplies fixed memory-cache settings: the constructor's entry limit and expiry time, always read
 * as milliseconds, with a concurrency level of one.
 */
package com.amazon.avod.media.service.cache

import com.amazon.avod.config.MemoryCacheConfig

import java.util.concurrent.TimeUnit

class PlaybackResourcesCacheConfig(
    private val cacheSize: Int,
    private val millisExpire: Long
) : MemoryCacheConfig {
    override fun getCacheLimit() = cacheSize

    override fun getTimeBeforeExpiring() = millisExpire
    
    override fun getTimeUnit() = TimeUnit.MILLISECONDS

    override fun getConcurrencyLevel() = 1

}
