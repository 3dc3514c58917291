package com.amazon.avod.licensing;

/**
 * Describes the freshness of license information.
 */
public enum LicenseDataFreshness {
    /**
     * The information is fresh.
     */
    ACCURATE,
    /**
     * The information comes from cache.
     */
    CACHED,
}
