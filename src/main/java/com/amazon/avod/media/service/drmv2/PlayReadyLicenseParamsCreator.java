/*
 * Collects the inputs for a license request and, on create(), packages them with device capability
 * data into an immutable PlayReadyParams whose getters Jackson maps to JSON keys. Two constructors
 * cover two session styles. One takes an optional playback session token and leaves the envelope
 * and session handoff null. The other requires a playback envelope, takes an optional session
 * handoff, and leaves the session token null. create() derives the packaging format from the
 * isDash flag, then asks ParamsCreatorUtils for the capability family name and for the
 * discriminators for DrmScheme.PLAYREADY.
 */
package com.amazon.avod.media.service.drmv2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.service.prsv2.ParamsCreatorUtils;
import com.amazon.avod.media.service.prsv2.common.CapabilityDiscriminators;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains required information for creating a {@link PlayReadyParams} resource parameter object.
 */
public class PlayReadyLicenseParamsCreator implements ResourceParamsCreator {

    /**
     * Sent as packagingFormat when the creator was built with isDash true; the smooth-streaming
     * constant below is sent otherwise.
     */
    private static final String PACKAGING_FORMAT_MPEG_DASH = "MPEG_DASH";
    private static final String PACKAGING_FORMAT_SMOOTH_STREAMING = "SMOOTH_STREAMING";
    private final String mLicenseChallenge;
    /**
     * Set only by the envelope constructor. When the session-token constructor is used it stays
     * null and reaches PlayReadyParams as null.
     */
    private String mPlaybackEnvelope;
    private final String mKeyId;
    private final boolean mIsDash;
    private final RendererSchemeType mRendererSchemeType;
    /**
     * Set only by the envelope constructor, and null there if the caller passes null.
     */
    private String mSessionHandoff;
    /**
     * Set only by the session-token constructor; with the envelope constructor it stays null.
     */
    private String mPlaybackSessionToken;

    /**
     * Session-token variant: challenge, key id and renderer scheme must be non-null or a
     * NullPointerException is thrown, while the token itself may be null.
     */
    public PlayReadyLicenseParamsCreator(
            @Nonnull final String licenseChallenge, @Nonnull final String keyId,
            final boolean isDash, @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String playbackSessionToken) {
        mLicenseChallenge = Preconditions.checkNotNull(licenseChallenge, "licenseChallenge");
        mKeyId = Preconditions.checkNotNull(keyId, "keyId");
        mIsDash = isDash;
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mPlaybackSessionToken = playbackSessionToken;
    }

    /**
     * Envelope variant: the envelope is checked non-null here, so PlayReadyParams receives a null
     * envelope only from the other constructor.
     */
    public PlayReadyLicenseParamsCreator(
            @Nonnull final String licenseChallenge, @Nonnull final String playbackEnvelope,
            @Nonnull final String keyId, boolean isDash,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String sessionHandoff) {
        mLicenseChallenge = Preconditions.checkNotNull(licenseChallenge, "licenseChallenge");
        mPlaybackEnvelope = Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        mKeyId = Preconditions.checkNotNull(keyId, "keyId");
        mIsDash = isDash;
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mSessionHandoff = sessionHandoff;
    }

    @Override
    public ResourceParams create() throws ContentException {
        // Builds a new PlayReadyParams on every call and runs both capability lookups at call time
        // rather than at construction. A null from either lookup throws NullPointerException with
        // the given message before the object is built. For example, isDash true yields
        // packagingFormat MPEG_DASH, and false yields SMOOTH_STREAMING.
        return new PlayReadyParams(
                mLicenseChallenge,
                mPlaybackEnvelope,
                mKeyId,
                mIsDash ? PACKAGING_FORMAT_MPEG_DASH : PACKAGING_FORMAT_SMOOTH_STREAMING,
                Preconditions.checkNotNull(ParamsCreatorUtils.getDeviceCapabilityFamilyName(), "deviceCapabilityFamilyName"),
                Preconditions.checkNotNull(ParamsCreatorUtils.getCapabilityDiscriminators(this.mRendererSchemeType, DrmScheme.PLAYREADY, null), "capabilityDiscriminators"),
                mSessionHandoff,
                mPlaybackSessionToken);
    }

    /**
     * Immutable payload that Jackson serializes through the annotated getters, so the JSON keys
     * come from the annotations and not from the field names.
     */
    static class PlayReadyParams implements ResourceParams {

        private final String mLicenseChallenge;
        private final String mPlaybackEnvelope;
        private final String mKeyId;
        private final String mPackagingFormat;
        private final String mDeviceCapabilityFamily;
        private final CapabilityDiscriminators mCapabilityDiscriminators;
        private final String mSessionHandoff;
        private final String mPlaybackSessionToken;

        /**
         * Package-private, so it is built through create() or other code in this package. It
         * rejects null for challenge, key id, packaging format, capability family and
         * discriminators; envelope, handoff and session token may be null.
         */
        PlayReadyParams(@Nonnull final String licenseChallenge, @Nullable final String playbackEnvelope,
                        @Nonnull final String keyId, @Nonnull final String packagingFormat,
                        @Nonnull final String deviceCapabilityFamily,
                        @Nonnull final CapabilityDiscriminators discriminators,
                        @Nullable final String sessionHandoff,
                        @Nullable final String playbackSessionToken) {
            mLicenseChallenge = Preconditions.checkNotNull(licenseChallenge, "licenseChallenge");
            mPlaybackEnvelope = playbackEnvelope;
            mKeyId = Preconditions.checkNotNull(keyId, "keyId");
            mPackagingFormat = Preconditions.checkNotNull(packagingFormat, "packagingFormat");
            mDeviceCapabilityFamily = Preconditions.checkNotNull(deviceCapabilityFamily, "deviceCapabilityFamily");
            mCapabilityDiscriminators = Preconditions.checkNotNull(discriminators, "capabilityDiscriminators");
            mSessionHandoff = sessionHandoff;
            mPlaybackSessionToken = playbackSessionToken;
        }

        /**
         * Written under the key sessionToken, not playbackSessionToken; null when the envelope
         * constructor built the creator.
         */
        @JsonProperty("sessionToken")
        @Nullable
        public String getPlaybackSessionToken() {
            return mPlaybackSessionToken;
        }

        @JsonProperty("sessionHandoff")
        @Nullable
        public String getSessionHandoff() {
            return mSessionHandoff;
        }

        @JsonProperty("licenseChallenge")
        @Nonnull
        public String getLicenseChallenge() {
            return mLicenseChallenge;
        }

        /**
         * Null when the creator was built with the session-token constructor.
         */
        @JsonProperty("playbackEnvelope")
        @Nullable
        public String getPlaybackEnvelope() {
            return mPlaybackEnvelope;
        }

        @JsonProperty("keyId")
        @Nonnull
        public String getKeyId() {
            return mKeyId;
        }

        /**
         * Through create() this is always either MPEG_DASH or SMOOTH_STREAMING.
         */
        @JsonProperty("packagingFormat")
        @Nonnull
        public String getPackagingFormat() {
            return mPackagingFormat;
        }

        @JsonProperty("deviceCapabilityFamily")
        @Nonnull
        public String getDeviceCapabilityFamily() {
            return mDeviceCapabilityFamily;
        }

        @JsonProperty("capabilityDiscriminators")
        @Nonnull
        public CapabilityDiscriminators getCapabilityDiscriminators() {
            return mCapabilityDiscriminators;
        }
    }

}
