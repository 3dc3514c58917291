/*
 * Presents one DrmPersistence over two stores: a legacy store and a PlaybackDownloadManager, with
 * a flag fixed at construction deciding whether the second store takes part. Writes go to the
 * legacy store first and then to the player SDK store when enabled. Per-session lookups prefer
 * legacy records and fall back to the player SDK store. Full listings merge both stores. With the
 * flag off, every call touches only the legacy store.
 */
package com.amazon.avod.userdownload;

import com.amazon.avod.drm.db.DrmPersistence;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Combines the PV DRM persistence with the player SDK's playback download manager
 * when player SDK downloads are enabled.
 */
public class MixedDownloadDrmPersistenceProxy implements DrmPersistence {
    private final DrmPersistence mLegacyDrmPersistence;
    private final PlaybackDownloadManager mPlaybackDrmPersistence;
    private final boolean mEnablePlayerSdkDownloads;

    public MixedDownloadDrmPersistenceProxy(
            @Nonnull final DrmPersistence legacyDrmPersistence,
            @Nonnull final PlaybackDownloadManager playbackDownloadManager) {
        // The flag is read once here and copied into a final field, so a later config change does
        // not alter the routing of this instance.
        this(legacyDrmPersistence, playbackDownloadManager, PlayerSdkDownloadConfig.getInstance().enablePlayerSdkDownloads());
    }

    public MixedDownloadDrmPersistenceProxy(
            @Nonnull final DrmPersistence legacyDrmPersistence,
            @Nonnull final PlaybackDownloadManager playbackDownloadManager,
            @Nonnull final boolean enablePlayerSdkDownloads) {
        this.mLegacyDrmPersistence = Preconditions.checkNotNull(legacyDrmPersistence, "legacyDrmPersistence");
        this.mPlaybackDrmPersistence = Preconditions.checkNotNull(playbackDownloadManager, "playbackDownloadManager");
        // The boolean is a primitive, so the annotation on its parameter has no effect and no null
        // check is needed.
        this.mEnablePlayerSdkDownloads = enablePlayerSdkDownloads;
    }

    @Override
    public void upsertToDrmPersistence(@Nonnull final String downloadId, @Nonnull final DrmRecord drmRecord) {
        // The legacy write runs first; if it throws, the player SDK store is never written for
        // this record.
        mLegacyDrmPersistence.upsertToDrmPersistence(downloadId, drmRecord);
        if (mEnablePlayerSdkDownloads) {
            mPlaybackDrmPersistence.upsertToDrmPersistence(downloadId, drmRecord);
        }
    }

    @Nonnull
    @Override
    public Set<DrmPersistenceInfo> getLicenseRecordsFromDrmPersistence(@Nonnull final String sessionId) {
        // The player SDK store is not queried at all in this case, even if it holds records for
        // the session.
        if (!mEnablePlayerSdkDownloads) {
            return mLegacyDrmPersistence.getLicenseRecordsFromDrmPersistence(sessionId);
        }
        // The legacy store takes precedence; fall back to the player SDK store only when it has no records.
        final Set<DrmPersistenceInfo> legacyResult = mLegacyDrmPersistence.getLicenseRecordsFromDrmPersistence(sessionId);
        if (!legacyResult.isEmpty()) {
            return legacyResult;
        }

        final Set<DrmPersistenceInfo> playerSdkResult = mPlaybackDrmPersistence.getLicenseRecordsFromDrmPersistence(sessionId);
        return playerSdkResult;
    }

    @Nonnull
    @Override
    public Set<DrmPersistenceInfo> getAllRecords() {
        if (!mEnablePlayerSdkDownloads) {
            return mLegacyDrmPersistence.getAllRecords();
        }

        // Merging into a new HashSet drops any record that is equal in both stores, so a duplicate
        // appears once; callers get a fresh mutable set rather than either store's own set.
        final Set<DrmPersistenceInfo> mixedResult = new HashSet<>();
        mixedResult.addAll(mLegacyDrmPersistence.getAllRecords());
        mixedResult.addAll(mPlaybackDrmPersistence.getAllRecords());
        return mixedResult;
    }
}
