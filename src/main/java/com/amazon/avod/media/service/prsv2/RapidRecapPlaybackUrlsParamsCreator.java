/*
 * Produces the rapid recap section of a playback resource request from a shared
 * PlaybackUrlsCommonParams object. Callers can start from a VideoSpecification, from explicit
 * playback inputs, or from ready-made common params, and the first two constructors funnel into
 * the last. Each create() call asks the common params for the device description, the video
 * definition cap and the playback settings. It wraps them in an immutable object serialized under
 * the keys device, capVideoDefinition and playbackSettings.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder;
import com.amazon.avod.media.service.prsv2.common.PlaybackSettings;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

public class RapidRecapPlaybackUrlsParamsCreator implements ResourceParamsCreator {

    private final PlaybackUrlsCommonParams mPlaybackUrlsCommonParams;

    /**
     * Convenience constructor that builds the object from the values held by
     * {@link PlayerResourcesExternalParamHolder}.
     */
    public RapidRecapPlaybackUrlsParamsCreator(@Nonnull final VideoSpecification videoSpec) {
        // The renderer scheme is resolved through the shared controller. A scheme type is parsed
        // from the spec's string when one is set, and null is handed over otherwise. The
        // consumption type is always Streaming on this path, and the content type, title id,
        // client parameters and HDR and AVC flags are copied from the spec.
        this(PlayerResourcesExternalParamHolder.getRendererSchemeController()
                        .getRendererScheme((videoSpec.getRendererSchemeTypeString() != null)
                                ? RendererSchemeType.fromSchemeString(videoSpec.getRendererSchemeTypeString()).get()
                                : null,
                                null),
                PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator(),
                videoSpec.getContentType(),
                videoSpec.getTitleId(),
                ConsumptionType.Streaming,
                videoSpec.getClientPlaybackParameters(),
                videoSpec.shouldDisableHDR(),
                videoSpec.shouldForceAVC());
    }

    public RapidRecapPlaybackUrlsParamsCreator(
                @Nonnull final RendererScheme selectedRendererScheme,
                @Nonnull final PlaybackSupportEvaluator supportEvaluator,
                @Nonnull final ContentType contentType,
                @Nonnull final String titleId,
                @Nonnull final ConsumptionType consumptionType,
                @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                final boolean shouldDisableHDR,
                final boolean forceAVC) {
        // Every instance built through this constructor passes true and null for the two fixed
        // arguments of PlaybackUrlsCommonParams, so only the listed inputs vary between callers.
        this(new PlaybackUrlsCommonParams(
                supportEvaluator,
                selectedRendererScheme,
                contentType,
                titleId,
                true,
                shouldDisableHDR,
                forceAVC,
                consumptionType,
                null,
                clientPlaybackParameters));
    }

    public RapidRecapPlaybackUrlsParamsCreator(@Nonnull final PlaybackUrlsCommonParams commonParams) {
        // All three constructors end here. The common params reference is the only state this
        // creator holds, and it is kept exactly as given.
        mPlaybackUrlsCommonParams = checkNotNull(commonParams, "prsv2CommonParams");
    }

    @Override
    public ResourceParams create() throws ContentException {
        // Passes an empty list to getDeviceForLive, so no extra entries are supplied for the
        // device description. A null from any of the three getters fails at the matching Builder
        // setter with a NullPointerException. Each call queries the common params again, because
        // nothing is cached.
        return new RapidRecapPlaybackUrlsParams.Builder()
                .device(mPlaybackUrlsCommonParams.getDeviceForLive(ImmutableList.of()))
                .capVideoDefinition(mPlaybackUrlsCommonParams.getCapVideoDefinition())
                .playbackSettings(mPlaybackUrlsCommonParams.getPlaybackSettings())
                .build();
    }

    /**
     * Package-private holder. All three fields are required and are checked both in the Builder
     * setters and again in this constructor, so a Builder with an unset field fails at build().
     */
    static class RapidRecapPlaybackUrlsParams implements ResourceParams {
        private final LivePlaybackUrlsDevice mDevice;
        private final String mCapVideoDefinition;
        private final PlaybackSettings mPlaybackSettings;

        private RapidRecapPlaybackUrlsParams(@Nonnull final LivePlaybackUrlsDevice device,
                                            @Nonnull final String capVideoDefinition,
                                            @Nonnull final PlaybackSettings playbackSettings) {
            mDevice = checkNotNull(device, "device");
            mCapVideoDefinition = checkNotNull(capVideoDefinition, "capVideoDefinition");
            mPlaybackSettings = checkNotNull(playbackSettings, "playbackSettings");
        }

        @JsonProperty("device")
        @Nonnull
        public LivePlaybackUrlsDevice getDevice() {
            return mDevice;
        }

        @JsonProperty("capVideoDefinition")
        @Nonnull
        public String getCapVideoDefinition() {
            return mCapVideoDefinition;
        }

        @JsonProperty("playbackSettings")
        @Nonnull
        public PlaybackSettings getPlaybackSettings() { return mPlaybackSettings; }

        /**
         * The setters may be called in any order, but build() needs all three of them to have been
         * called first.
         */
        static class Builder {
            private LivePlaybackUrlsDevice mDevice;
            private String mCapVideoDefinition;
            private PlaybackSettings mPlaybackSettings;

            @Nonnull
            Builder device(@Nonnull final LivePlaybackUrlsDevice device) {
                mDevice = checkNotNull(device, "device");
                return this;
            }

            @Nonnull
            Builder capVideoDefinition(@Nonnull final String capVideoDefinition) {
                mCapVideoDefinition = checkNotNull(capVideoDefinition, "capVideoDefinition");
                return this;
            }

            @Nonnull
            Builder playbackSettings(@Nonnull final PlaybackSettings playbackSettings) {
                mPlaybackSettings = checkNotNull(playbackSettings, "playbackSettings");
                return this;
            }

            @Nonnull
            RapidRecapPlaybackUrlsParams build() {
                return new RapidRecapPlaybackUrlsParams(mDevice, mCapVideoDefinition, mPlaybackSettings);
            }
        }
    }
}
