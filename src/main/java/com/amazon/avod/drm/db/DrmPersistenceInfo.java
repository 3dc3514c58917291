/*
 * Holds one persisted DRM entry for a title: its title id, an optional DASH flag, a DRM asset id,
 * an optional DrmRecord, a playback token that may be null, and a session context map. The
 * constructor checks every argument except the token, so every getter but getPlaybackToken returns
 * a non-null value. toString masks the asset id, token and session context with
 * PlayerDLog.maskString before they reach any log.
 */
package com.amazon.avod.drm.db;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * DrmPersistenceInfo class encapsulates the data of a persisted DRM record for a title.
 */
public class DrmPersistenceInfo {
    private final String mAsin;
    private final Optional<Boolean> mIsDash;
    private final String mDrmAssetId;
    private final Optional<DrmRecord> mDrmRecord;
    private final String mPlaybackToken;
    private final Map<String, String> mPlaybackSessionContext;

    /**
     * Constructs a new {@link DrmPersistenceInfo} object with all the values except playbackToken to be non-null.
     */
    public DrmPersistenceInfo(
            final @Nonnull String asin,
            final @Nonnull Optional<Boolean> isDash,
            final @Nonnull String drmAssetId,
            final @Nonnull Optional<DrmRecord> drmRecord,
            final @Nullable String playbackToken,
            final @Nonnull Map<String, String> playbackSessionContext) {
        // Strings.isNullOrEmpty rejects "" as well as null, throwing IllegalArgumentException,
        // while the Optional and map arguments below only get checkNotNull and so fail with
        // NullPointerException instead.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "null or empty asin");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(drmAssetId), "null or empty drmAssetId");
        mAsin = asin;
        mIsDash = Preconditions.checkNotNull(isDash, "isDash");
        mDrmAssetId = drmAssetId;
        mDrmRecord = Preconditions.checkNotNull(drmRecord, "drmRecord");
        // The token is the only field stored without a check, which is why its getter is the one
        // marked nullable.
        mPlaybackToken = playbackToken;
        // The map reference is stored as passed, so later changes the caller makes to that map
        // show through getPlaybackSessionContext.
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Nonnull
    public Map<String, String> getPlaybackSessionContext() {
        return mPlaybackSessionContext;
    }

    @Nonnull
    public Optional<Boolean> isDash() {
        return mIsDash;
    }

    /**
     * @return the drmAssetId. The assumption here is that mDrmAssetId is not null.
     */
    @Nonnull
    public String getDrmAssetId() {
        return mDrmAssetId;
    }

    /**
     * Returns the {@link DrmRecord}.
     */
    @Nonnull
    public Optional<DrmRecord> getDrmRecord() {
        return mDrmRecord;
    }

    @Nullable
    public String getPlaybackToken() {
        return mPlaybackToken;
    }

    @Override
    public String toString() {
        // omitNullValues drops entries whose value is null, so an absent isDash or record (orNull
        // gives null) and a null token are left out; the token is null-checked first so maskString
        // is only called on a real token.
        return MoreObjects.toStringHelper("")
                          .omitNullValues()
                          .add("titleId", mAsin)
                          .add("isDash", mIsDash.orNull())
                          .add("assetId", PlayerDLog.maskString(mDrmAssetId))
                          .add("record", mDrmRecord.orNull())
                          .add("playbackToken", mPlaybackToken == null ? null : PlayerDLog.maskString(mPlaybackToken))
                          .add("playbackSessionContext", PlayerDLog.maskString(mPlaybackSessionContext))
                          .toString();
    }
}
