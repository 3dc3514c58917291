/*
 * Describes one DRM license state for a title: the DRM scheme, renderer scheme type, an optional
 * offline key id, the stored rights, an optional error code and the time of the last license
 * refresh. Three static factories feed one private constructor, which keeps rights, error and key
 * id consistent: missing rights must carry an error and no key id, and present rights must carry a
 * key id when the renderer is MEDIACODEC_MEDIADRM. forRightsWithExpiryCheck derives the error from
 * the rights' expiry, forMissingRights fixes the refresh time, and fromPersistedData passes stored
 * values straight through. equals and hashCode ignore the refresh time.
 */
package com.amazon.avod.drm.db;

import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents the kind of information that the {@link DrmPersistence} stores.
 * Instances of this class are immutable.
 */
public class DrmRecord {

    /**
     * Zero stands for "no refresh recorded"; forMissingRights always stores it, and the
     * constructor passes it to checkNonNegativeWeakly alongside the given time.
     */
    public static final long NO_LICENSE_REFRESH_TIMESTAMP = 0;

    private final DrmScheme mDrmScheme;

    private final RendererSchemeType mRendererSchemeType;

    private final String mOfflineKeyId;

    private final DrmStoredRights mDrmStoredRights;

    private final MediaErrorCode mMediaErrorCode;

    private final long mLastLicenseRefreshSecs;

    /**
     * Creates a record whose error is {@link DrmErrorCode#LICENSE_EXPIRED} if the given rights have expired.
     */
    @Nonnull
    public static DrmRecord forRightsWithExpiryCheck(@Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String offlineKeyId,
            @Nonnull final DrmStoredRights drmStoredRights,
            @Nonnegative final long lastLicenseRefreshSecs) {
        // Expiry is checked once, against the clock at creation: with rights expiring at second
        // 1000, a call at second 999 stores a null error and one at second 1000 stores
        // LICENSE_EXPIRED, because isExpired uses >=. The error is not updated if the rights
        // expire later.
        return new DrmRecord(drmScheme,
                             rendererSchemeType,
                             offlineKeyId,
                             drmStoredRights,
                             drmStoredRights.isExpired() ? DrmErrorCode.LICENSE_EXPIRED : null,
                             lastLicenseRefreshSecs);
    }

    /**
     * Creates a record with a missing license and the error that caused it.
     */
    @Nonnull
    public static DrmRecord forMissingRights(@Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nonnull final MediaErrorCode mediaErrorCode) {
        // Fixes a null key id and a zero refresh time, which is what the constructor demands for
        // missing rights; a null mediaErrorCode still fails the constructor's check.
        return new DrmRecord(drmScheme, rendererSchemeType, null, DrmStoredRights.newMissingLicense(), mediaErrorCode,
                NO_LICENSE_REFRESH_TIMESTAMP);
    }

    /**
     * Recreates a {@link DrmRecord} from persisted data.
     */
    @Nonnull
    public static DrmRecord fromPersistedData(
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String offlineKeyId,
            @Nonnull final DrmStoredRights drmStoredRights,
            @Nullable final MediaErrorCode mediaErrorCode,
            @Nonnegative final long lastLicenseRefreshSecs) {
        // Unlike forRightsWithExpiryCheck, no expiry check runs here, so the persisted error is
        // kept as is even if the rights have since expired.
        return new DrmRecord(drmScheme, rendererSchemeType, offlineKeyId, drmStoredRights, mediaErrorCode,
                lastLicenseRefreshSecs);
    }

    private DrmRecord(
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String offlineKeyId,
            @Nonnull final DrmStoredRights drmStoredRights,
            @Nullable final MediaErrorCode mediaErrorCode,
            @Nonnegative final long lastLicenseRefreshSecs) {
        // The checkNotNull calls throw NullPointerException for a null scheme, renderer scheme
        // type or rights.
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mOfflineKeyId = offlineKeyId;
        mDrmStoredRights = Preconditions.checkNotNull(drmStoredRights, "drmStoredRights");
        mMediaErrorCode = mediaErrorCode;
        // The stored refresh time is whatever checkNonNegativeWeakly returns for the argument, and
        // that is what getLastLicenseRefreshSecs gives back.
        mLastLicenseRefreshSecs = Preconditions2.checkNonNegativeWeakly(lastLicenseRefreshSecs,
                NO_LICENSE_REFRESH_TIMESTAMP, "lastLicenseRefreshSecs");

        // These checks run after every field is assigned because they read the stored rights and
        // key id.
        if (mDrmStoredRights.isMissing()) {
            Preconditions.checkArgument(mediaErrorCode != null, "mediaErrorCode is required when license is missing");
        }

        if (mDrmStoredRights.isMissing()) {
            // Null and empty key ids both pass here, since isNullOrEmpty treats them alike.
            Preconditions.checkArgument(Strings.isNullOrEmpty(mOfflineKeyId), "offlineKeyId has no meaning when license is missing");
        } else {
            // An offline key id is required for MEDIACODEC_MEDIADRM and not expected for other renderer schemes.
            if (mRendererSchemeType == RendererSchemeType.MEDIACODEC_MEDIADRM) {
                // Expired rights are not missing, so they still need a key id here; for example
                // eternal rights with MEDIACODEC_MEDIADRM and key id "" throw
                // IllegalArgumentException.
                Preconditions.checkArgument(!Strings.isNullOrEmpty(mOfflineKeyId), "offlineKeyId cannot be absent with a valid license when using %s", mRendererSchemeType);
            } else {
                // For every other renderer scheme a key id is unexpected, and this goes through
                // the weak check rather than Guava's checkArgument.
                Preconditions2.checkArgumentWeakly(Strings.isNullOrEmpty(mOfflineKeyId), "offlineKeyId not usable with %s", mRendererSchemeType);
            }
        }
    }

    @Nonnull
    public DrmScheme getDrmScheme() {
        return mDrmScheme;
    }

    @Nonnull
    public RendererSchemeType getRendererSchemeType() {
        return mRendererSchemeType;
    }

    @Nullable
    public String getOfflineKeyId() {
        return mOfflineKeyId;
    }

    @Nonnull
    public DrmStoredRights getDrmStoredRights() {
        return mDrmStoredRights;
    }

    @Nullable
    public MediaErrorCode getErrorCode() {
        // Null means no error was recorded; within this class LICENSE_EXPIRED is set only by
        // forRightsWithExpiryCheck, and missing rights always have a non-null error.
        return mMediaErrorCode;
    }

    /**
     * @return refresh timestamp. If there is no timestamp, will return {@link #NO_LICENSE_REFRESH_TIMESTAMP}.
     */
    @Nonnegative
    public long getLastLicenseRefreshSecs() {
        return mLastLicenseRefreshSecs;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final DrmRecord that = (DrmRecord)obj;
        // The refresh time is left out here and in hashCode, so two records differing only in that
        // time compare equal and hash alike; the two methods must list the same fields.
        return Objects.equal(mDrmScheme, that.mDrmScheme)
                && Objects.equal(mRendererSchemeType, that.mRendererSchemeType)
                && Objects.equal(mOfflineKeyId, that.mOfflineKeyId)
                && Objects.equal(mDrmStoredRights, that.mDrmStoredRights)
                && Objects.equal(mMediaErrorCode, that.mMediaErrorCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mDrmScheme, mRendererSchemeType, mOfflineKeyId, mDrmStoredRights, mMediaErrorCode);
    }

    @Override
    public String toString() {
        // omitNullValues drops a null error, and the rights appear through
        // DrmStoredRights.toString, such as "type 'eternal'".
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper("").omitNullValues()
                                                         .add("drmScheme", mDrmScheme)
                                                         .add("rendererScheme", mRendererSchemeType)
                                                         .add("offlineKeyId", PlayerDLog.maskString(mOfflineKeyId))
                                                         .add("error", mMediaErrorCode)
                                                         .add("drmRights", mDrmStoredRights);
        return toStringHelper.toString();
    }

    /**
     * Returns a compact, single-line representation suitable for inclusion in a QoS metric. Gives
     * <ul>
     *     <li>DRM scheme and renderer scheme</li>
     *     <li>Masked offline keyId</li>
     *     <li>[optional] error that occurred during processing</li>
     *     <li>Status of content rights</li>
     * </ul>
     */
    @Nonnull
    public String toQosNote() {
        // The two schemes are joined by a slash into one field, and the rights are appended as an
        // unlabelled value from DrmStoredRights.toQosNote, giving a shape like {scheme=A/B,
        // keyId=..., {started, until=...}} for fixed-period rights, with "until" rendered in
        // yyyy-MM-dd'T'HH:mm form.
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper("").omitNullValues()
                                                         .add("scheme", mDrmScheme + "/" + mRendererSchemeType)
                                                         .add("keyId", PlayerDLog.maskString(mOfflineKeyId))
                                                         .add("error", mMediaErrorCode)
                                                         .addValue(mDrmStoredRights.toQosNote());
        return toStringHelper.toString();
    }
}
