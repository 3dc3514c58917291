/*
 * Denies new entries once the number of persisted non-queued records reaches the configured
 * maximum; the record being admitted is not inspected.
 */
package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;

public class RecordCountingAdmittancePolicy implements AdmittancePolicy {
    private final CacheConfig mConfig;
    private final CachedContentPersistence mPersistence;

    public RecordCountingAdmittancePolicy(CacheConfig config, CachedContentPersistence persistence) {
        mConfig = config;
        mPersistence = persistence;
    }

    @Override
    public AdmittancePolicyResult canAdmit(final WritableCacheRecord cacheRecord) {
        // Queued records don't count towards the limit.
        final int recordCount = mPersistence.getTotalRecords()
                - mPersistence.getNumRecordsByState(Downloadable.DownloadableState.QUEUED);

        // With a maximum of 50, 60 records of which 12 are queued count as 48 and are allowed; a
        // count of exactly 50 is denied.
        if (recordCount >= mConfig.getMaxNumberOfCacheRecords()) {
            return AdmittancePolicyResult.DENIED_CACHE_FULL;
        }

        return AdmittancePolicyResult.ALLOWED;
    }
}
