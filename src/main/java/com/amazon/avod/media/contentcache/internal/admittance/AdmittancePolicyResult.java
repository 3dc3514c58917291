package com.amazon.avod.media.contentcache.internal.admittance;

/**
 * The result of an {@link AdmittancePolicy}'s attempt to determine if a proposed new cache event
 * should be allowed.
 */
public enum AdmittancePolicyResult {
    /** The proposed cache event may proceed. */
    ALLOWED,
    /** Caching is not permitted at this time. */
    DENIED_CACHING_NOT_PERMITTED,
    /**
     * Cache size or record count is over its limit.
     */
    DENIED_CACHE_FULL,
    /**
     * Free disk space is below the minimum.
     */
    DENIED_DISK_FULL,
    /**
     * Background request held back for now.
     */
    DENIED_DEFERRED,
    ;
}
