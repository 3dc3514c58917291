/*
 * Admits anything that isn't in a live cache session, and denies a live record when the live cache
 * already holds or is preparing its specification. The session type is read from the record, so a
 * live stream at the ULTRA_DATA_SAVER level is never checked here.
 */
package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.contentcache.internal.LiveCache;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This policy prevents duplicate cache events from happening for the same live title.
 */
public class LiveCacheAdmittancePolicy implements AdmittancePolicy {
    private final LiveCache mLiveCache;

    public LiveCacheAdmittancePolicy(@Nonnull LiveCache liveCache) {
        mLiveCache = Preconditions.checkNotNull(liveCache, "liveCache");
    }

    @Override
    @Nonnull
    public AdmittancePolicyResult canAdmit(@Nonnull final WritableCacheRecord cacheRecord) {
        if (cacheRecord.getSessionType() != ContentSessionType.LIVE_CACHE) {
            // We only care about live titles, so bail early for anything else.
            return AdmittancePolicyResult.ALLOWED;
        }

        final String titleId = cacheRecord.getSpecification().getTitleId();
        // A denial here reports DENIED_CACHING_NOT_PERMITTED rather than a full-cache result.
        if (mLiveCache.isTitleCachedOrPrepared(cacheRecord.getSpecification())) {
            PlayerDLog.logf("LiveCache: Denied admittance as titleId: %s is already cached or prepared",
                            titleId);
            return AdmittancePolicyResult.DENIED_CACHING_NOT_PERMITTED;
        }

        PlayerDLog.logf("LiveCache: Admitted titleId: %s", titleId);
        return AdmittancePolicyResult.ALLOWED;
    }
}
