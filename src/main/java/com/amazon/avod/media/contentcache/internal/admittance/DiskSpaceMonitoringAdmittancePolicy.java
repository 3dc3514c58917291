/*
 * Ignores the record and checks only global state: the persisted total cache size against a size
 * limit, then the device's free bytes against a minimum. Each check compares current numbers only;
 * neither reserves space for the new entry. Because the cache size is checked first,
 * DENIED_CACHE_FULL is returned when both limits are crossed.
 */
package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.ClientCacheConfig;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This policy prevents cache events from happening if the cache has exceeded its maximum size or
 * the amount of available disk space is not sufficient.
 */
public class DiskSpaceMonitoringAdmittancePolicy implements AdmittancePolicy {
    private final CacheConfig mConfig;
    private final CachedContentPersistence mPersistence;
    private final FileSystem mFileSystem;
    private final ClientCacheConfig mClientCacheConfig;

    public DiskSpaceMonitoringAdmittancePolicy(@Nonnull final CacheConfig config,
                                               @Nonnull final CachedContentPersistence persistence,
                                               @Nonnull final FileSystem fileSystem,
                                               @Nonnull final ClientCacheConfig clientCacheConfig) {
        mConfig = Preconditions.checkNotNull(config, "config");
        mPersistence = Preconditions.checkNotNull(persistence, "persistence");
        mFileSystem = Preconditions.checkNotNull(fileSystem, "fileSystem");
        mClientCacheConfig = Preconditions.checkNotNull(clientCacheConfig, "ClientCacheConfig");
    }

    @Nonnull
    @Override
    public AdmittancePolicyResult canAdmit(@Nonnull final WritableCacheRecord cacheRecord) {
        final long cacheSizeKb = mPersistence.getTotalCacheFilesizeKb();
        final long maxCacheSizeKb;
        // A client limit above zero overrides the general cache config; zero or a negative value
        // falls back to it.
        if (mClientCacheConfig.getMaxCacheSizeInKb() > 0 ) {
            maxCacheSizeKb = mClientCacheConfig.getMaxCacheSizeInKb();
        } else {
            maxCacheSizeKb = mConfig.getMaxCacheSizeInKb();
        }

        // Only a size strictly above the limit is refused: at 500000 of 500000 KB the record is
        // still admitted.
        if (cacheSizeKb > maxCacheSizeKb) {
            PlayerDLog.logf("Cannot admit; cache is at %s/%s KB", cacheSizeKb, maxCacheSizeKb);
            return AdmittancePolicyResult.DENIED_CACHE_FULL;
        }

        final long bytesFree = mFileSystem.getRemainingDiskSpaceInBytes();
        final long minBytesFree = mConfig.getMinimalFreeSpaceInBytes();
        // Free space exactly equal to the minimum still passes; only fewer free bytes than
        // required is denied.
        if (minBytesFree > bytesFree) {
            PlayerDLog.logf("Cannot admit; disk free space is at %s/%s bytes", bytesFree, minBytesFree);
            return AdmittancePolicyResult.DENIED_DISK_FULL;
        }

        return AdmittancePolicyResult.ALLOWED;
    }
}
