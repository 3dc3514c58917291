/*
 * Collects the values sent in the global part of PRS 2.0 requests: the playback envelope or
 * session token, the device capability family, capability discriminators derived from renderer and
 * DRM state, and the optional session tracking mode. The creator keeps the inputs given at
 * construction and builds a fresh GlobalParams on each create call, so the DRM scheme is read at
 * that moment. GlobalParams is an immutable value whose annotated getters Jackson writes as JSON
 * fields, and the nullable fields are left out when they are null.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.prsv2.common.CapabilityDiscriminators;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ResourceParamsCreator} that provides the global parameters for PRS2.0
 */
public class GlobalParamsCreator implements ResourceParamsCreator {

    @Nonnull
    private final PlaybackEnvelope mPlaybackEnvelope;
    @Nonnull
    private final String mDeviceCapabilityFamily;
    @Nonnull
    private final RendererScheme mRendererScheme;
    @Nonnull
    private final ClientPlaybackParameters mClientPlaybackParameters;
    @Nullable
    private final String mSessionTrackingMode;
    @Nullable
    private final String mPlaybackSessionToken;

    /**
     * Creates a new {@code GlobalParamsCreator}
     */
    public GlobalParamsCreator(@Nonnull final PlaybackEnvelope playbackEnvelope,
            @Nonnull final RendererScheme rendererScheme,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            @Nullable final String sessionTrackingMode,
            @Nullable final String playbackSessionToken) {
        // This public constructor looks up the device capability family from ParamsCreatorUtils,
        // while the package-private one below takes it as an argument.
        this(playbackEnvelope, ParamsCreatorUtils.getDeviceCapabilityFamilyName(), rendererScheme,
                clientPlaybackParameters, sessionTrackingMode, playbackSessionToken);
    }

    GlobalParamsCreator(@Nonnull final PlaybackEnvelope playbackEnvelope,
            @Nonnull final String deviceCapabilityFamily,
            @Nonnull final RendererScheme rendererScheme,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            @Nullable final String sessionTrackingMode,
            @Nullable final String playbackSessionToken) {
        mPlaybackEnvelope = Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        mDeviceCapabilityFamily = Preconditions
                .checkNotNull(deviceCapabilityFamily, "deviceCapabilityFamily");
        mRendererScheme = Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mClientPlaybackParameters = Preconditions
                .checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        // Neither optional value is checked here; a null session token is what makes create()
        // require the envelope.
        mSessionTrackingMode = sessionTrackingMode;
        mPlaybackSessionToken = playbackSessionToken;
    }

    @Override
    @Nonnull
    public GlobalParams create() throws ContentException {
        final String playbackEnvelope;
        // A session token takes the place of the envelope: the envelope is set to null and dropped
        // from the JSON by NON_NULL, even when one is available.
        if (mPlaybackSessionToken != null) {
            playbackEnvelope = null;
        } else {
            // Without a token the envelope is mandatory, so a missing one stops the request with
            // MISSING_PLAYBACK_ENVELOPE instead of sending neither value.
            playbackEnvelope = mPlaybackEnvelope.getEnvelope();
            if (playbackEnvelope == null) {
                throw new ContentException(ContentException.ContentError.MISSING_PLAYBACK_ENVELOPE);
            }
        }

        // The discriminators are recomputed on each call from the renderer scheme type, the DRM
        // scheme the framework reports at that moment, and the client parameters, so two calls can
        // differ if the DRM scheme changes between them.
        return new GlobalParams(playbackEnvelope, mDeviceCapabilityFamily,
                ParamsCreatorUtils.getCapabilityDiscriminators(mRendererScheme.getSchemeType(),
                        mRendererScheme.getDrmFramework().getCurrentDrmScheme(),
                        mClientPlaybackParameters), mSessionTrackingMode, mPlaybackSessionToken);
    }

    /**
     * {@link ResourceParams} class that defines the parameters included in the global portion of
     * PRS2.0 requests.
     */
    public static class GlobalParams implements ResourceParams {
        @Nullable
        private final String mPlaybackEnvelope;
        @Nonnull
        private final String mDeviceCapabilityFamily;
        @Nonnull
        private final CapabilityDiscriminators mCapabilityDiscriminators;
        @Nullable
        private final String mSessionTrackingMode;
        @Nullable
        private final String mPlaybackSessionToken;

        GlobalParams(@Nullable final String playbackEnvelope,
                @Nonnull final String deviceCapabilityFamily,
                @Nonnull final CapabilityDiscriminators capabilityDiscriminators,
                @Nullable final String sessionTrackingMode,
                @Nullable final String playbackSessionToken) {
            // The envelope may be null because create() drops it whenever a session token is
            // present.
            mPlaybackEnvelope = playbackEnvelope;
            mDeviceCapabilityFamily = Preconditions
                    .checkNotNull(deviceCapabilityFamily, "deviceCapabilityFamily");
            mCapabilityDiscriminators = Preconditions
                    .checkNotNull(capabilityDiscriminators, "capabilityDiscriminators");
            mSessionTrackingMode = sessionTrackingMode;
            mPlaybackSessionToken = playbackSessionToken;
        }

        /**
         * NON_NULL on this getter and the other nullable ones leaves the field out of the JSON
         * instead of writing null, while the two non-null fields are always written.
         */
        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("sessionTrackingMode")
        public String getSessionTrackingMode() {
            return mSessionTrackingMode;
        }

        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("playbackEnvelope")
        public String getPlaybackEnvelope() {
            return mPlaybackEnvelope;
        }

        @Nonnull
        @JsonProperty("deviceCapabilityFamily")
        public String getDeviceCapabilityFamily() {
            return mDeviceCapabilityFamily;
        }

        @Nonnull
        @JsonProperty("capabilityDiscriminators")
        public CapabilityDiscriminators getCapabilityDiscriminators() {
            return mCapabilityDiscriminators;
        }

        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("playbackSessionToken")
        public String getPlaybackSessionToken() {
            return mPlaybackSessionToken;
        }
    }
}
