/*
 * The settings for an in-memory cache: the maximum number of entries, how long after a write an
 * entry expires (in the given unit), and how many threads are expected to update it at once.
 */
package com.amazon.avod.config;

import java.util.concurrent.TimeUnit;

/**
 * Size, concurrency and expiry of an in-memory cache.
 */
public interface MemoryCacheConfig {
    /**
     * @return the most entries the cache holds
     */
    int getCacheLimit();

    /**
     * @return how long an entry stays after it was written, in {@link #getTimeUnit()}
     */
    long getTimeBeforeExpiring();

    TimeUnit getTimeUnit();

    /**
     * @return the number of threads expected to update the cache at once
     */
    int getConcurrencyLevel();
}
