/*
 * Assembles the request parameters for a playback resource call from one required global section
 * and up to six optional sections, each produced by its own ResourceParamsCreator. The public
 * Builder collects the creators. Later, create() calls each creator that was supplied and packs
 * the results into a private immutable params object. That object exposes each section through a
 * getter that carries the JSON property name the section is serialized under. The global section
 * is always present, and the Sye section also depends on the process-wide SyeConfig player flag at
 * the moment create() runs.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.avod.util.SyeConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

public class PlaybackResourceV2ParamsCreator implements ResourceParamsCreator {

    /**
     * The global creator is the only mandatory collaborator. Every other creator field may be
     * null, and when it is, the matching section stays null in the built params.
     */
    private final GlobalParamsCreator mGlobalParamsCreator;
    private final LivePlaybackUrlsParamsCreator mLivePlaybackUrlsParamsCreator;
    private final RapidRecapPlaybackUrlsParamsCreator mRapidRecapPlaybackUrlsParamsCreator;
    private final PlaybackDataParamsCreator mPlaybackDataParamsCreator;
    private final SyeUrlsParamsCreator mSyeUrlsParamsCreator;
    private final XRayMetadataParamsCreator mXRayMetadataParamsCreator;
    private final AuditPingsParamsCreator mAuditPingsParamsCreator;

    private PlaybackResourceV2ParamsCreator(@Nonnull final GlobalParamsCreator globalParamsCreator,
                                            @Nullable final LivePlaybackUrlsParamsCreator livePlaybackUrlsParamsCreator,
                                            @Nullable final RapidRecapPlaybackUrlsParamsCreator rapidRecapPlaybackUrlsParamsCreator,
                                            @Nullable final PlaybackDataParamsCreator playbackDataParamsCreator,
                                            @Nullable final SyeUrlsParamsCreator syeUrlsParamsCreator,
                                            @Nullable final XRayMetadataParamsCreator xRayMetadataParamsCreator,
                                            @Nullable final AuditPingsParamsCreator auditPingsParamsCreator) {
        // Only the global creator is checked here. A Builder whose globalParamsCreator setter was
        // never called therefore fails with a NullPointerException when build() reaches this line,
        // not later at create() time.
        mGlobalParamsCreator = checkNotNull(globalParamsCreator, "globalParamsCreator");
        mLivePlaybackUrlsParamsCreator = livePlaybackUrlsParamsCreator;
        mRapidRecapPlaybackUrlsParamsCreator = rapidRecapPlaybackUrlsParamsCreator;
        mPlaybackDataParamsCreator = playbackDataParamsCreator;
        mSyeUrlsParamsCreator = syeUrlsParamsCreator;
        mXRayMetadataParamsCreator = xRayMetadataParamsCreator;
        mAuditPingsParamsCreator = auditPingsParamsCreator;
    }

    @Override
    public ResourceParams create() throws ContentException {
        // The global section is created first and without any condition, so if the global creator
        // throws, none of the optional creators run.
        final PlaybackResourceV2Params.Builder paramBuilder = new PlaybackResourceV2Params.Builder()
                .globalParams(mGlobalParamsCreator.create());
        if (mLivePlaybackUrlsParamsCreator != null) {
            paramBuilder.livePlaybackUrlsParams(mLivePlaybackUrlsParamsCreator.create());
        }
        if (mRapidRecapPlaybackUrlsParamsCreator != null) {
            paramBuilder.rapidRecapPlaybackUrlsParams(mRapidRecapPlaybackUrlsParamsCreator.create());
        }
        if (mXRayMetadataParamsCreator != null) {
            paramBuilder.xRayMetadataParams(mXRayMetadataParamsCreator.create());
        }
        if (mPlaybackDataParamsCreator != null) {
            paramBuilder.playbackDataParams(mPlaybackDataParamsCreator.create());
        }
        // Both conditions are needed. A Sye creator set on the builder contributes nothing while
        // SyeConfig reports the player disabled. The flag is read on every create() call, not once
        // at construction.
        if (mSyeUrlsParamsCreator != null && SyeConfig.getInstance().isPlayerEnabled()) {
            paramBuilder.syeUrlsParams(mSyeUrlsParamsCreator.create());
        }
        if (mAuditPingsParamsCreator != null) {
            paramBuilder.auditPingsParams(mAuditPingsParamsCreator.create());
        }

        return paramBuilder.build();
    }

    /**
     * Collects the creators for the outer class. Every setter rejects null, so to leave an
     * optional section out, skip its setter. Calling a setter twice keeps the last value.
     */
    public static class Builder {

        private GlobalParamsCreator mGlobalParamsCreator;
        private LivePlaybackUrlsParamsCreator mLivePlaybackUrlsParamsCreator;
        private RapidRecapPlaybackUrlsParamsCreator mRapidReplayPlaybackUrlsParamsCreator;
        private PlaybackDataParamsCreator mPlaybackDataParamsCreator;
        private SyeUrlsParamsCreator mSyeUrlsParamsCreator;
        private XRayMetadataParamsCreator mXRayMetadataParams;
        private AuditPingsParamsCreator mAuditPingsParamsCreator;

        public Builder globalParamsCreator(@Nonnull final GlobalParamsCreator globalParamsCreator) {
            mGlobalParamsCreator = checkNotNull(globalParamsCreator, "globalParamsCreator");
            return this;
        }

        public Builder xRayMetadataParamsCreator(@Nonnull final XRayMetadataParamsCreator xRayMetadataParams) {
            mXRayMetadataParams = checkNotNull(xRayMetadataParams, "xRayMetadataParams");
            return this;
        }

        public Builder livePlaybackUrlsParamsCreator(@Nonnull final LivePlaybackUrlsParamsCreator livePlaybackUrlsParamsCreator) {
            mLivePlaybackUrlsParamsCreator = checkNotNull(livePlaybackUrlsParamsCreator, "livePlaybackUrlsParamsCreator");
            return this;
        }

        /**
         * Supplies the creator whose output becomes the rapidRecapRequest section of the built
         * params.
         */
        public Builder rapidReplayPlaybackUrlsParamsCreator(@Nonnull final RapidRecapPlaybackUrlsParamsCreator rapidReplayPlaybackUrlsParamsCreator) {
            mRapidReplayPlaybackUrlsParamsCreator = checkNotNull(rapidReplayPlaybackUrlsParamsCreator, "rapidReplayPlaybackUrlsParamsCreator");
            return this;
        }

        public Builder playbackDataParamsCreator(@Nonnull final PlaybackDataParamsCreator playbackDataParamsCreator) {
            mPlaybackDataParamsCreator = checkNotNull(playbackDataParamsCreator, "playbackDataParamsCreator");
            return this;
        }

        public Builder syeUrlsParamsCreator(@Nonnull final SyeUrlsParamsCreator syeUrlsParamsCreator) {
            mSyeUrlsParamsCreator = checkNotNull(syeUrlsParamsCreator, "syeUrlsParamsCreator");
            return this;
        }

        public Builder auditPingsParams(@Nonnull final AuditPingsParamsCreator auditPingsParamsCreator) {
            mAuditPingsParamsCreator = checkNotNull(auditPingsParamsCreator, "auditPingsParams");
            return this;
        }

        @Nonnull
        public PlaybackResourceV2ParamsCreator build() {
            return new PlaybackResourceV2ParamsCreator(
                    mGlobalParamsCreator,
                    mLivePlaybackUrlsParamsCreator,
                    mRapidReplayPlaybackUrlsParamsCreator,
                    mPlaybackDataParamsCreator,
                    mSyeUrlsParamsCreator,
                    mXRayMetadataParams,
                    mAuditPingsParamsCreator);
        }
    }

    /**
     * Immutable holder of the sections that have already been created. Only create() of the
     * enclosing class constructs it, through the private Builder. The global section is therefore
     * always non-null, and each other field is non-null exactly when its creator was present, and
     * for Sye, when the player flag was on.
     */
    private static class PlaybackResourceV2Params implements ResourceParams {
        private final ResourceParams mGlobalParams;
        private final ResourceParams mLivePlaybackUrlsParams;
        private final ResourceParams mRapidRecapPlaybackUrlsParams;
        private final ResourceParams mPlaybackDataParams;
        private final ResourceParams mSyeUrlsParams;
        private final ResourceParams mXRayMetadataParams;
        private final ResourceParams mAuditPingsParams;

        private PlaybackResourceV2Params(@Nonnull final ResourceParams globalParams,
                                        @Nullable final ResourceParams livePlaybackUrlsParams,
                                        @Nullable final ResourceParams rapidRecapPlaybackUrlsParams,
                                        @Nullable final ResourceParams playbackDataParams,
                                        @Nullable final ResourceParams syeUrlsParams,
                                        @Nullable final ResourceParams xRayMetadataParams,
                                        @Nullable final ResourceParams auditPingsParams) {
            mGlobalParams = checkNotNull(globalParams, "globalParams");
            mLivePlaybackUrlsParams = livePlaybackUrlsParams;
            mRapidRecapPlaybackUrlsParams = rapidRecapPlaybackUrlsParams;
            mPlaybackDataParams = playbackDataParams;
            mSyeUrlsParams = syeUrlsParams;
            mXRayMetadataParams = xRayMetadataParams;
            mAuditPingsParams = auditPingsParams;
        }

        /**
         * These annotation strings, not the getter names, are the keys in the serialized form.
         * Renaming a getter leaves the output unchanged, but editing a key changes it.
         */
        @JsonProperty("globalParameters")
        @Nonnull
        public ResourceParams getGlobalParams() {
            return mGlobalParams;
        }

        /**
         * Null whenever no live creator was supplied to the outer Builder.
         */
        @JsonProperty("livePlaybackUrlsRequest")
        @Nullable
        public ResourceParams getLivePlaybackUrlsParams() {
            return mLivePlaybackUrlsParams;
        }

        @JsonProperty("rapidRecapRequest")
        @Nullable
        public ResourceParams getRapidRecapPlaybackUrlsParams() {
            return mRapidRecapPlaybackUrlsParams;
        }

        @JsonProperty("playbackDataRequest")
        @Nullable
        public ResourceParams getPlaybackDataParams() {
            return mPlaybackDataParams;
        }

        /**
         * Null either when no Sye creator was supplied or when SyeConfig reported the player
         * disabled during create().
         */
        @JsonProperty("syeUrlsRequest")
        @Nullable
        public ResourceParams getSyeUrlsParams() {
            return mSyeUrlsParams;
        }

        @JsonProperty("xrayMetadataRequest")
        @Nullable
        public ResourceParams getXRayMetadataParams() {
            return mXRayMetadataParams;
        }

        @JsonProperty("auditPingsRequest")
        @Nullable
        public ResourceParams getAuditPingsParams() {
            return mAuditPingsParams;
        }

        /**
         * Mirrors the outer Builder but holds finished sections instead of creators. Its setters
         * reject null, so a sub-creator that returned null from create() would cause a
         * NullPointerException here, not a missing section.
         */
        private static class Builder {
            private ResourceParams mGlobalParams;
            private ResourceParams mLivePlaybackUrlsParams;
            private ResourceParams mRapidRecapPlaybackUrlsParams;
            private ResourceParams mPlaybackDataParams;
            private ResourceParams mSyeUrlsParams;
            private ResourceParams mXRayMetadataParams;
            private ResourceParams mAuditPingsParams;

            private Builder globalParams(@Nonnull final ResourceParams globalParams) {
                mGlobalParams = checkNotNull(globalParams, "globalParams");
                return this;
            }

            private Builder livePlaybackUrlsParams(@Nonnull final ResourceParams livePlaybackUrlsParams) {
                mLivePlaybackUrlsParams = checkNotNull(livePlaybackUrlsParams, "livePlaybackUrlsParams");
                return this;
            }

            private Builder rapidRecapPlaybackUrlsParams(@Nonnull final ResourceParams livePlaybackUrlsParams) {
                mRapidRecapPlaybackUrlsParams = checkNotNull(livePlaybackUrlsParams, "livePlaybackUrlsParams");
                return this;
            }

            private Builder syeUrlsParams(@Nonnull final ResourceParams syeUrlsParams) {
                mSyeUrlsParams = checkNotNull(syeUrlsParams, "syeUrlsParams");
                return this;
            }

            private Builder playbackDataParams(@Nonnull final ResourceParams playbackDataParams) {
                mPlaybackDataParams = checkNotNull(playbackDataParams, "playbackDataParams");
                return this;
            }

            private Builder xRayMetadataParams(@Nonnull final ResourceParams xRayMetadataParams) {
                mXRayMetadataParams = checkNotNull(xRayMetadataParams, "xRayMetadataParams");
                return this;
            }

            private Builder auditPingsParams(@Nonnull final ResourceParams auditPingsParams) {
                mAuditPingsParams = checkNotNull(auditPingsParams, "auditPingsParams");
                return this;
            }

            @Nonnull
            private PlaybackResourceV2Params build() {
                // If globalParams was never set, the constructor's checkNotNull throws. create()
                // always sets it first, so that path is not reached through the enclosing class.
                return new PlaybackResourceV2Params(
                        mGlobalParams,
                        mLivePlaybackUrlsParams,
                        mRapidRecapPlaybackUrlsParams,
                        mPlaybackDataParams,
                        mSyeUrlsParams,
                        mXRayMetadataParams,
                        mAuditPingsParams);
            }
        }
    }

}
