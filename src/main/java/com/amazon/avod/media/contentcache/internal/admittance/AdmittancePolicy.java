package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;

import javax.annotation.Nonnull;

/**
 * Each AdmittancePolicy determines whether or not it considers a {@link WritableCacheRecord} to be eligible 
 * for caching.
 */
public interface AdmittancePolicy {
    /**
     * Consider the provided {@link WritableCacheRecord} for caching.
     * @param cacheRecord Details of the proposed new cache event.
     * @return a {@link AdmittancePolicyResult} object indicating whether or not the record is eligible for caching.
     */
    @Nonnull
    AdmittancePolicyResult canAdmit(@Nonnull WritableCacheRecord cacheRecord);
}
