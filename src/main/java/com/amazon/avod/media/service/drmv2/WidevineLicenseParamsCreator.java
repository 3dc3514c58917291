/*
 * Collects a license challenge plus session data and, on create(), packages them with device
 * capability data into an immutable WidevineLicenseParams that Jackson serializes through
 * annotated getters. One constructor takes an optional playback session token and leaves the
 * envelope and handoff null. The other requires an envelope, takes an optional handoff, and leaves
 * the token null. create() looks up the capability family name and the discriminators for
 * DrmScheme.WIDEVINE, and fails with NullPointerException if either lookup returns null.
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
 * Contains required information for creating a {@link WidevineLicenseParams} resource parameter object.
 */
public class WidevineLicenseParamsCreator implements ResourceParamsCreator {

    private final String mLicenseChallenge;

    private final RendererSchemeType mRendererSchemeType;

    /**
     * Set only by the session-token constructor; null when the envelope constructor is used.
     */
    private String mPlaybackSessionToken;

    /**
     * Set only by the envelope constructor, where it must be non-null; otherwise it reaches
     * WidevineLicenseParams as null.
     */
    private String mPlaybackEnvelope;

    /**
     * Set only by the envelope constructor, and even there it may be null.
     */
    private String mSessionHandoff;

    /**
     * Session-token variant: challenge and renderer scheme are checked non-null, while the token
     * may be null.
     */
    public WidevineLicenseParamsCreator(
            @Nonnull final String licenseChallenge, @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String playbackSessionToken) {
        mLicenseChallenge = Preconditions.checkNotNull(licenseChallenge, "licenseChallenge");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mPlaybackSessionToken = playbackSessionToken;
    }

    /**
     * Constructor for Widevine playback sessions that use a playback envelope.
     * @param licenseChallenge The license challenge
     * @param playbackEnvelope The playback envelope for the requested title
     * @param rendererSchemeType Renderer scheme type
     * @param sessionHandoff Optional session handoff token
     */
    public WidevineLicenseParamsCreator(
            @Nonnull final String licenseChallenge,
            @Nonnull final String playbackEnvelope,
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nullable final String sessionHandoff) {

        mLicenseChallenge = Preconditions.checkNotNull(licenseChallenge, "licenseChallenge");
        mPlaybackEnvelope = Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mSessionHandoff = sessionHandoff;
    }

    @Override
    public ResourceParams create() throws ContentException {
        // Each call builds a new WidevineLicenseParams, and the capability lookups run now rather
        // than at construction. Argument order matters because the constructor takes envelope,
        // then handoff, then family, then discriminators, then token.
        return new WidevineLicenseParams(
                mLicenseChallenge,
                mPlaybackEnvelope,
                mSessionHandoff,
                Preconditions.checkNotNull(ParamsCreatorUtils.getDeviceCapabilityFamilyName(), "deviceCapabilityFamilyName"),
                Preconditions.checkNotNull(ParamsCreatorUtils.getCapabilityDiscriminators(mRendererSchemeType, DrmScheme.WIDEVINE, null), "capabilityDiscriminators"),
                mPlaybackSessionToken);
    }

    static class WidevineLicenseParams implements ResourceParams {

        private final String mLicenseChallenge;
        private final String mPlaybackEnvelope;
        private final String mDeviceCapabilityFamily;
        private final CapabilityDiscriminators mCapabilityDiscriminators;
        private final String mSessionHandoff;
        private final String mPlaybackSessionToken;

        /**
         * Package-private. It rejects null challenge, family and discriminators with
         * NullPointerException; envelope, handoff and token may be null.
         */
        WidevineLicenseParams(@Nonnull final String licenseChallenge, @Nullable final String playbackEnvelope,
                        @Nullable final String sessionHandoff,
                        @Nonnull final String deviceCapabilityFamily,
                        @Nonnull final CapabilityDiscriminators discriminators,
                        @Nullable final String playbackSessionToken) {
            mLicenseChallenge = Preconditions.checkNotNull(licenseChallenge, "licenseChallenge");
            mPlaybackEnvelope = playbackEnvelope;
            mDeviceCapabilityFamily = Preconditions.checkNotNull(deviceCapabilityFamily, "deviceCapabilityFamily");
            mCapabilityDiscriminators = Preconditions.checkNotNull(discriminators, "capabilityDiscriminators");
            mSessionHandoff = sessionHandoff;
            mPlaybackSessionToken = playbackSessionToken;
        }

        /**
         * Null when the creator was built with the envelope constructor.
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
