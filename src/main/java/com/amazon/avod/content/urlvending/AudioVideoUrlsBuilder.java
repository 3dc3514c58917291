/*
 * Collects the sixteen fields of an AudioVideoUrls through chained setters that each return the
 * builder. build() then passes the fields positionally to the AudioVideoUrls constructor. The copy
 * constructor seeds every field from an existing instance, so a caller can override a few values
 * and build a new object. Only the content URL list, audio track metadata list, composite playback
 * settings and time-shift config are null-checked. The other setters accept null.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.media.framework.config.TimeShiftPolicyConfig;
import com.amazon.avod.playbackresourcev2.Sessionization;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builder class to create the AudioVideoUrls.
 */
public class AudioVideoUrlsBuilder {

    private ImmutableList<ContentUrl> mContentUrls;
    private ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList;
    private String mEncodeId;
    private FailoverManager mFailoverManager;
    private ReturnedTitleRendition mReturnedTitleRendition;
    /**
     * Defaults to the shared instance, so a builder made with the no-argument constructor still
     * carries a config. Its setter is private, so only the copy constructor can replace it.
     */
    private TimeShiftPolicyConfig mTimeShiftPolicyConfig = TimeShiftPolicyConfig.getInstance();
    private CuepointPlaylistInfo mCuepointPlaylistInfo = null;
    private String mAuxCacheKey = null;
    private String mSessionToken;
    private boolean mIsFromValidationEndpoint;
    private EntitlementType mEntitlementType;
    private Sessionization mSessionization;
    private CompositePlaybackSettings mCompositePlaybackSettings;
    private String mBenefitTier;
    private String mTimeToLive;
    private EdgeDeliveryTokenManager mEdgeDeliveryTokenManager;

    /**
     * Default constructor.
     */
    public AudioVideoUrlsBuilder() {
        // This empty constructor is intentionally left blank
    }

    /**
     * Goes through the setters, so the same checks apply to the source's values. A null or empty
     * content URL list, a null audio track list or null composite settings in the source makes
     * this constructor throw.
     */
    public AudioVideoUrlsBuilder(@Nonnull final AudioVideoUrls audioVideoUrls) {
        Preconditions.checkNotNull(audioVideoUrls, "audioVideoUrls");

        setContentUrls(audioVideoUrls.getContentUrls());
        setAudioTrackMetadataList(audioVideoUrls.getAudioTrackMetadataList());
        setEncodeId(audioVideoUrls.getEncodeId());
        setFailoverManager(audioVideoUrls.getFailoverManager());
        setReturnedTitleRendition(audioVideoUrls.getReturnedTitleRendition());
        setTimeShiftPolicyConfig(audioVideoUrls.getTimeShiftPolicyConfig());
        setCuepointPlaylistInfo(audioVideoUrls.getCuepointPlaylistInfo());
        setAuxCacheKey(audioVideoUrls.getAuxCacheKey());
        setSessionToken(audioVideoUrls.getSessionToken());
        setIsFromValidationEndpoint(audioVideoUrls.isFromValidationEndpoint());
        setEntitlementType(audioVideoUrls.getEntitlementType());
        setSessionization(audioVideoUrls.getSessionization());
        setCompositePlaybackSettings(audioVideoUrls.getCompositePlaybackSettings());
        setBenefitTier(audioVideoUrls.getBenefitTier());
        setTimeToLive(audioVideoUrls.getTimeToLive());
        setEdgeDeliveryTokenManager(audioVideoUrls.getEdgeDeliveryTokenManager());
    }

    public @Nonnull AudioVideoUrlsBuilder setContentUrls(@Nonnull final ImmutableList<ContentUrl> contentUrls) {
        this.mContentUrls = Preconditions.checkNotNull(contentUrls, "contentUrls");
        // An empty list fails with IllegalStateException from checkState, not
        // IllegalArgumentException, and only after the field has already been assigned.
        Preconditions.checkState(!contentUrls.isEmpty(), "ContentUrls cannot be empty.");

        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setAudioTrackMetadataList(
            @Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList) {

        this.mAudioTrackMetadataList = Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");

        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setEncodeId(final @Nullable String encodeId) {
        this.mEncodeId = encodeId;

        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setCompositePlaybackSettings(
            @Nonnull final CompositePlaybackSettings playbackSettings) {
        this.mCompositePlaybackSettings = Preconditions.checkNotNull(playbackSettings, "playbackSettings");

        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setFailoverManager(
            final @Nullable FailoverManager failoverManager) {
        this.mFailoverManager = failoverManager;

        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setReturnedTitleRendition(
            final @Nullable ReturnedTitleRendition returnedTitleRendition) {
        this.mReturnedTitleRendition = returnedTitleRendition;

        return this;
    }

    /**
     * Private, so this is reached only from the copy constructor.
     */
    private @Nonnull AudioVideoUrlsBuilder setTimeShiftPolicyConfig(
            @Nonnull final TimeShiftPolicyConfig timeShiftPolicyConfig) {
        this.mTimeShiftPolicyConfig = Preconditions.checkNotNull(timeShiftPolicyConfig, "timeShiftPolicyConfig");
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setCuepointPlaylistInfo(final @Nullable CuepointPlaylistInfo cuepointPlaylistInfo) {
        this.mCuepointPlaylistInfo = cuepointPlaylistInfo;
        return this;
    }    

    public @Nonnull AudioVideoUrlsBuilder setAuxCacheKey(final @Nullable String auxCacheKey) {
        this.mAuxCacheKey = auxCacheKey;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setSessionToken(final @Nullable String sessionToken) {
        this.mSessionToken = sessionToken;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setIsFromValidationEndpoint(final boolean isFromValidationEndpoint) {
        this.mIsFromValidationEndpoint = isFromValidationEndpoint;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setEntitlementType(final @Nullable EntitlementType entitlementType) {
        this.mEntitlementType = entitlementType;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setSessionization(final @Nullable Sessionization sessionization) {
        this.mSessionization = sessionization;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setBenefitTier(final @Nullable String benefitTier) {
        this.mBenefitTier = benefitTier;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setTimeToLive(final @Nullable String timeToLive) {
        this.mTimeToLive = timeToLive;
        return this;
    }

    public @Nonnull AudioVideoUrlsBuilder setEdgeDeliveryTokenManager(final @Nullable EdgeDeliveryTokenManager edgeDeliveryTokenManager) {
        this.mEdgeDeliveryTokenManager = edgeDeliveryTokenManager;
        return this;
    }

    /**
     * Adds no checks of its own. A field never set arrives as null, except the validation flag,
     * which arrives as false, and the time-shift config, which arrives as the shared default. The
     * builder keeps its state after building, so it can be adjusted and built again.
     */
    public @Nonnull AudioVideoUrls build() {
        return new AudioVideoUrls(
                mContentUrls,
                mAudioTrackMetadataList,
                mEncodeId,
                mFailoverManager,
                mReturnedTitleRendition,
                mTimeShiftPolicyConfig,
                mCuepointPlaylistInfo,
                mAuxCacheKey,
                mSessionToken,
                mIsFromValidationEndpoint,
                mEntitlementType,
                mSessionization,
                mCompositePlaybackSettings,
                mBenefitTier,
                mTimeToLive,
                mEdgeDeliveryTokenManager);
    }

}
