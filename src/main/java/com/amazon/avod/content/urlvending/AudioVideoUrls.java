/*
 * Bundles the result of a URL vending call: a non-empty list of content URLs, the audio track
 * metadata, and optional session, failover, cuepoint, entitlement and token details, all held in
 * final fields set once by the package-private constructor. Most accessors return a stored field
 * as is. The three player-control checks combine the time-shift policy config with the returned
 * title rendition. The config's override keys decide whether a control can be enabled at all, and
 * the title's own policy, when present, wins over the config's values. hasTimeShiftPolicyChanged
 * and the audit ping accessors read through the same returned title rendition.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.media.framework.config.TimeShiftPolicyConfig;
import com.amazon.avod.playbackresourcev2.Sessionization;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the URLs used to play back audio and video together with the metadata returned with them.
 */
public class AudioVideoUrls {
    /**
     * Never empty once constructed, so callers can read the first entry without a size check.
     */
    private final ImmutableList<ContentUrl> mContentUrls;
    private final ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList;
    private final String mEncodeId;
    private final FailoverManager mFailoverManager;
    /**
     * May be null, so every method that reads it checks for null first and falls back to the
     * config or an empty list.
     */
    private final ReturnedTitleRendition mReturnedTitleRendition;
    /**
     * Required; the control checks read it unconditionally, and a null here would fail in those
     * checks rather than at construction.
     */
    private final TimeShiftPolicyConfig mTimeShiftPolicyConfig;
    private final CuepointPlaylistInfo mCuepointPlaylistInfo;
    private final String mAuxCacheKey;
    private final String mSessionToken;
    private final boolean mIsFromValidationEndpoint;
    private final EntitlementType mEntitlementType;
    private final Sessionization mSessionization;
    private final CompositePlaybackSettings mCompositePlaybackSettings;
    private final String mBenefitTier;
    private final String mTimeToLive;
    private final EdgeDeliveryTokenManager mEdgeDeliveryTokenManager;

    AudioVideoUrls (@Nonnull final ImmutableList<ContentUrl> contentUrls,
                    @Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList,
                    @Nullable final String encodeId,
                    @Nullable final FailoverManager failoverManager,
                    @Nullable final ReturnedTitleRendition returnedTitleRendition,
                    @Nonnull final TimeShiftPolicyConfig timeShiftPolicyConfig,
                    @Nullable final CuepointPlaylistInfo cuepointPlaylistInfo,
                    @Nullable final String auxCacheKey,
                    @Nullable final String sessionToken,
                    final boolean isFromValidationEndpoint,
                    @Nullable final EntitlementType entitlementType,
                    @Nullable final Sessionization sessionization,
                    @Nonnull final CompositePlaybackSettings compositePlaybackSettings,
                    @Nullable final String benefitTier,
                    @Nullable final String timeToLive,
                    @Nullable final EdgeDeliveryTokenManager edgeDeliveryTokenManager) {
        // A null list throws NullPointerException, and an empty one throws IllegalStateException
        // on the next line, so no instance exists without at least one URL.
        mContentUrls = Preconditions.checkNotNull(contentUrls, "ContentUrls cannot be null.");
        Preconditions.checkState(!contentUrls.isEmpty(), "ContentUrls cannot be empty.");
        // Non-null, but an empty list is accepted.
        mAudioTrackMetadataList = Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");
        mEncodeId = encodeId;
        mFailoverManager = failoverManager;
        mReturnedTitleRendition = returnedTitleRendition;
        mTimeShiftPolicyConfig = Preconditions.checkNotNull(timeShiftPolicyConfig, "timeShiftPolicyConfig");
        mCuepointPlaylistInfo = cuepointPlaylistInfo;
        mAuxCacheKey = auxCacheKey;
        mSessionToken = sessionToken;
        mIsFromValidationEndpoint = isFromValidationEndpoint;
        mEntitlementType = entitlementType;
        mSessionization = sessionization;
        // Checked like the policy config because its getter is marked non-null.
        mCompositePlaybackSettings = Preconditions.checkNotNull(compositePlaybackSettings, "compositePlaybackSettings");
        mBenefitTier = benefitTier;
        mTimeToLive = timeToLive;
        mEdgeDeliveryTokenManager = edgeDeliveryTokenManager;
    }

    @Nonnull
    public ImmutableList<ContentUrl> getContentUrls() {
        return mContentUrls;
    }

    /**
     * @return a list of additional metadata associated with each audio track.
     *         See {@link AudioTrackMetadata} for more details on each attribute.
     */
    @Nonnull
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() {
        return mAudioTrackMetadataList;
    }

    @Nonnull
    public CompositePlaybackSettings getCompositePlaybackSettings() {
        return mCompositePlaybackSettings;
    }

    /**
     * @return the time-shift policy config.
     */
    @Nonnull
    public TimeShiftPolicyConfig getTimeShiftPolicyConfig() {
        return mTimeShiftPolicyConfig;
    }

    @Nullable
    public String getEncodeId() {
        return mEncodeId;
    }

    /**
     * @return the time-to-live for the returned URLs.
     */
    @Nullable
    public String getTimeToLive() {
        return mTimeToLive;
    }

    @Nullable
    public FailoverManager getFailoverManager() {
        return mFailoverManager;
    }

    /**
     * @return details about the returned title.
     */
    @Nullable
    public ReturnedTitleRendition getReturnedTitleRendition() {
        return mReturnedTitleRendition;
    }

    /**
     * @return the type of entitlement that was used for this playback session
     */
    @Nullable
    public EntitlementType getEntitlementType() {
        return mEntitlementType;
    }

    /**
     * @return the Sessionization context, where available.
     */
    @Nullable
    public Sessionization getSessionization() {
        return mSessionization;
    }

    /**
     * @return benefit tier
     */
    @Nullable
    public String getBenefitTier() {
        return mBenefitTier;
    }

    /**
     * Whether the returned title carries its own time shift policy and at least one player control
     * is disabled.
     *
     * @return true, if policy has changed; false, otherwise.
     */
    public boolean hasTimeShiftPolicyChanged() {
        // Worked case: override keys all on, title policy present, seek forward disabled by it, so
        // the conjunction is false and this returns true. If the override keys are off, all three
        // checks return false, so any title policy makes this return true.
        return mReturnedTitleRendition != null && mReturnedTitleRendition.getTimeShiftPolicy() != null &&
                !(
                    isPlayPauseControlEnabled() && isSeekBackwardEnabled() && isSeekForwardEnabled()
                );
    }

    /**
     * @return the cuepoint playlist info, where available.
     */
    @Nullable
    public CuepointPlaylistInfo getCuepointPlaylistInfo() {
        return mCuepointPlaylistInfo;
    }

    /**
     * Same gating as the seek checks below, using the play/pause override key.
     */
    public boolean isPlayPauseControlEnabled() {
        // Both the general player-control override key and the play/pause key must be on;
        // otherwise the control is reported disabled whatever the title or config says.
        if (mTimeShiftPolicyConfig.isPlayerControlOverrideKeyEnabled() && mTimeShiftPolicyConfig.isPlayPauseOverrideKeyEnabled()) {
            // A title-level time-shift policy takes precedence over the config's own value.
            if (mReturnedTitleRendition != null && mReturnedTitleRendition.getTimeShiftPolicy() != null) {
                return mReturnedTitleRendition.getTimeShiftPolicy().isPlayPauseControlEnabled();
            } else {
                // No title policy, so the config's play/pause setting is the answer.
                return mTimeShiftPolicyConfig.isPlayPauseEnabled();
            }
        } else {
            return false;
        }
    }

    /**
     * Mirrors isPlayPauseControlEnabled, but gated by the seek-backward override key and reading
     * the seek-backward values.
     */
    public boolean isSeekBackwardEnabled() {
        if (mTimeShiftPolicyConfig.isPlayerControlOverrideKeyEnabled() && mTimeShiftPolicyConfig.isSeekBackwardOverrideKeyEnabled()) {
            if (mReturnedTitleRendition != null && mReturnedTitleRendition.getTimeShiftPolicy() != null) {
                return mReturnedTitleRendition.getTimeShiftPolicy().isSeekBackwardEnabled();
            } else {
                return mTimeShiftPolicyConfig.isSeekBackwardEnabled();
            }
        } else {
            return false;
        }
    }

    /**
     * Mirrors isPlayPauseControlEnabled, but gated by the seek-forward override key and reading
     * the seek-forward values.
     */
    public boolean isSeekForwardEnabled() {
        if (mTimeShiftPolicyConfig.isPlayerControlOverrideKeyEnabled() && mTimeShiftPolicyConfig.isSeekForwardOverrideKeyEnabled()) {
            if (mReturnedTitleRendition != null && mReturnedTitleRendition.getTimeShiftPolicy() != null) {
                return mReturnedTitleRendition.getTimeShiftPolicy().isSeekForwardEnabled();
            } else {
                return mTimeShiftPolicyConfig.isSeekForwardEnabled();
            }
        } else {
            return false;
        }
    }

    @Nullable
    public String getAuxCacheKey() {
        return mAuxCacheKey;
    }

    @Nullable
    public String getSessionToken() {
        return mSessionToken;
    }

    public boolean isFromValidationEndpoint() {
        return mIsFromValidationEndpoint;
    }

    /**
     * @return the first audit ping url
     */
    @Nullable
    public AuditPing getAuditPing() {
        // Calls getAuditPingUrls twice; each call goes back to the returned title rendition.
        if (!getAuditPingUrls().isEmpty()) {
            // Only the first ping is exposed here; use getAuditPingUrls for the full list.
            return getAuditPingUrls().get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the rendition's audit pings, or an empty list when no rendition was returned, so
     * callers need not check for a null rendition.
     */
    public ImmutableList<AuditPing> getAuditPingUrls() {
        if (mReturnedTitleRendition != null) {
            return mReturnedTitleRendition.getAuditPings();
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * @return the {@link EdgeDeliveryTokenManager}, or null if there is none.
     */
    @Nullable
    public EdgeDeliveryTokenManager getEdgeDeliveryTokenManager() {
        return mEdgeDeliveryTokenManager;
    }

    @Override
    public String toString() {
        // Only the URLs, encode id, audio metadata, failover manager, returned rendition, cuepoint
        // info and sessionization appear here. Fields such as the session token, aux cache key and
        // edge delivery token manager are not printed.
        return MoreObjects.toStringHelper(this)
                .add("urls", mContentUrls)
                .add("encodeId", mEncodeId)
                .add("audioTrackMetadataList", mAudioTrackMetadataList)
                .add("failoverManager", mFailoverManager)
                .add("returnedTitleRendition", mReturnedTitleRendition)
                .add("cuepointPlaylistInfo", mCuepointPlaylistInfo)
                .add("sessionization", mSessionization)
                .toString();
    }

}
