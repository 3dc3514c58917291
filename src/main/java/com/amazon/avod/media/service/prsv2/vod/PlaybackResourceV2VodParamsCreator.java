/*
 * Assembles the request parameters for a VOD playback resource. Callers configure a
 * PlaybackResourceV2VodParamsCreator through its public Builder with a set of sub-creators. Each
 * create() call then runs the global creator and every configured sub-creator, and collects their
 * results through a private builder into a private PlaybackResourceV2VodParams. That value object
 * exposes each section to Jackson under a fixed JSON property name. The global creator and the VOD
 * playback URLs creator must both be supplied: the first is checked when the creator is built, and
 * the second's result is checked each time create() builds its params. Every other section is
 * optional and stays null when its creator is absent.
 */
package com.amazon.avod.media.service.prsv2.vod;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.service.prsv2.AuditPingsParamsCreator;
import com.amazon.avod.media.service.prsv2.GlobalParamsCreator;
import com.amazon.avod.media.service.prsv2.PlaybackDataParamsCreator;
import com.amazon.avod.media.service.prsv2.XRayMetadataParamsCreator;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Custom VOD resource-specific params. */
public class PlaybackResourceV2VodParamsCreator implements ResourceParamsCreator {
    /**
     * Required. The constructor rejects null, so create() can call this creator unconditionally to
     * fill the globalParameters section.
     */
    private final GlobalParamsCreator mGlobalParamsCreator;
    /**
     * This field and the creators below it may be null. create() skips any null creator, which
     * leaves that section null in the built params.
     */
    private final PlaybackDataParamsCreator mPlaybackDataParamsCreator;
    /**
     * Nullable here, but every create() call throws NullPointerException while this is null,
     * because PlaybackResourceV2VodParams rejects missing VOD playback URL params.
     */
    private final VodPlaybackUrlsParamsCreator mVodPlaybackUrlsParamsCreator;
    private final AuditPingsParamsCreator mAuditPingsParamsCreator;
    private final TrickplayUrlsParamsCreator mTrickplayUrlsParamsCreator;
    private final TransitionTimecodesParamsCreator mTransitionTimecodesParamsCreator;
    private final TimedTextUrlsParamsCreator mTimedTextUrlsParamsCreator;
    private final XRayMetadataParamsCreator mVodXrayMetadataParamsCreator;

    /**
     * Private, so it is reached only through Builder.build(). Any creator a caller never set
     * arrives here as null, and only the global creator is checked, with the message
     * "globalParamsCreator".
     */
    private PlaybackResourceV2VodParamsCreator(@Nonnull final GlobalParamsCreator globalParamsCreator,
            @Nullable final PlaybackDataParamsCreator playbackDataParamsCreator,
            @Nullable final VodPlaybackUrlsParamsCreator vodPlaybackUrlsParamsCreator,
            @Nullable final AuditPingsParamsCreator auditPingsParamsCreator,
            @Nullable final TrickplayUrlsParamsCreator trickplayUrlsParamsCreator,
            @Nullable final TransitionTimecodesParamsCreator transitionTimecodesParamsCreator,
            @Nullable final TimedTextUrlsParamsCreator timedTextUrlsParamsCreator,
            @Nullable final XRayMetadataParamsCreator vodXrayMetadataParamsCreator) {
        mGlobalParamsCreator = Preconditions.checkNotNull(globalParamsCreator, "globalParamsCreator");
        mPlaybackDataParamsCreator = playbackDataParamsCreator;
        mVodPlaybackUrlsParamsCreator = vodPlaybackUrlsParamsCreator;
        mAuditPingsParamsCreator = auditPingsParamsCreator;
        mTrickplayUrlsParamsCreator = trickplayUrlsParamsCreator;
        mTransitionTimecodesParamsCreator = transitionTimecodesParamsCreator;
        mTimedTextUrlsParamsCreator = timedTextUrlsParamsCreator;
        mVodXrayMetadataParamsCreator = vodXrayMetadataParamsCreator;
    }

    /**
     * Builds a new params object on every call and invokes each configured creator exactly once
     * per call, so the result reflects the creators' state at call time. A ContentException from
     * any creator propagates immediately and no params object is returned. For example, if the
     * trickplay creator throws, the global, VOD URL, playback data and audit ping results already
     * gathered are discarded.
     */
    @Override
    public ResourceParams create() throws ContentException {
        final PlaybackResourceV2VodParams.Builder playbackResourceParamsBuilder =
            new PlaybackResourceV2VodParams.Builder();
        // Global params are set first and always. The inner builder's setter rejects null, so a
        // global creator that returns null fails here with NullPointerException.
        playbackResourceParamsBuilder.globalParams(mGlobalParamsCreator.create());
        // The null guards decide which sections exist. The inner builder setters reject null, so a
        // section with no creator must be left unset rather than passed as null. A configured
        // creator that returns null still throws at its setter.
        if (mVodPlaybackUrlsParamsCreator != null) {
            playbackResourceParamsBuilder.vodPlaybackUrlsParams(mVodPlaybackUrlsParamsCreator.create());
        }
        if (mPlaybackDataParamsCreator != null) {
            playbackResourceParamsBuilder.playbackDataParams(mPlaybackDataParamsCreator.create());
        }
        if (mAuditPingsParamsCreator != null) {
            playbackResourceParamsBuilder.auditPingsParams(mAuditPingsParamsCreator.create());
        }
        if (mTrickplayUrlsParamsCreator != null) {
            playbackResourceParamsBuilder.trickplayUrlsParams(mTrickplayUrlsParamsCreator.create());
        }
        if (mTransitionTimecodesParamsCreator != null) {
            playbackResourceParamsBuilder.transitionTimecodesParams(mTransitionTimecodesParamsCreator.create());
        }
        if (mTimedTextUrlsParamsCreator != null) {
            playbackResourceParamsBuilder.timedTextUrlsParams(mTimedTextUrlsParamsCreator.create());
        }
        if (mVodXrayMetadataParamsCreator != null) {
            playbackResourceParamsBuilder.VodXrayMetadataParams(mVodXrayMetadataParamsCreator.create());
        }
        // build() passes the gathered sections to the constructor, which checks the global and VOD
        // playback URL params. With no VOD playback URLs creator configured, this line throws
        // NullPointerException with the message "vodPlaybackUrlsParams".
        return playbackResourceParamsBuilder.build();
    }

    private static class PlaybackResourceV2VodParams implements ResourceParams {
        private final GlobalParamsCreator.GlobalParams mGlobalParams;
        private final PlaybackDataParamsCreator.PlaybackDataParams mPlaybackDataParams;
        private final AuditPingsParamsCreator.AuditPingParams mAuditPingsParams;
        private final VodPlaybackUrlsParamsCreator.VodPlaybackUrlsParams mVodPlaybackUrlsParams;
        private final TrickplayUrlsParamsCreator.TrickplayUrlsParams mTrickplayUrlsParams;
        private final TransitionTimecodesParamsCreator.TransitionTimecodesParams mTransitionTimecodesParams;
        private final TimedTextUrlsParamsCreator.TimedTextUrlsParams mTimedTextUrlsParams;
        private final XRayMetadataParamsCreator.XRayMetadataParams mVodXrayMetadataParams;

        private PlaybackResourceV2VodParams(@Nonnull final GlobalParamsCreator.GlobalParams globalParams,
                @Nullable final PlaybackDataParamsCreator.PlaybackDataParams playbackDataParams,
                @Nonnull final VodPlaybackUrlsParamsCreator.VodPlaybackUrlsParams vodPlaybackUrlsParams,
                @Nullable final AuditPingsParamsCreator.AuditPingParams auditPingsParams,
                @Nullable final TrickplayUrlsParamsCreator.TrickplayUrlsParams trickplayUrlsParams,
                @Nullable final TransitionTimecodesParamsCreator.TransitionTimecodesParams
                        transitionTimecodesParams,
                @Nullable final TimedTextUrlsParamsCreator.TimedTextUrlsParams timedTextUrlsParams,
                @Nullable final XRayMetadataParamsCreator.XRayMetadataParams vodXrayMetadataParams) {
            // Global params and VOD playback URL params are the two sections every built instance
            // is guaranteed to hold. The remaining fields are stored as given and may be null.
            mGlobalParams = Preconditions.checkNotNull(globalParams, "globalParams");
            mPlaybackDataParams = playbackDataParams;
            mAuditPingsParams = auditPingsParams;
            mVodPlaybackUrlsParams = Preconditions.checkNotNull(vodPlaybackUrlsParams, "vodPlaybackUrlsParams");
            mTrickplayUrlsParams = trickplayUrlsParams;
            mTransitionTimecodesParams = transitionTimecodesParams;
            mTimedTextUrlsParams = timedTextUrlsParams;
            mVodXrayMetadataParams = vodXrayMetadataParams;
        }

        /**
         * Never null, because the constructor checks this field.
         */
        @JsonProperty("globalParameters")
        @Nonnull
        public GlobalParamsCreator.GlobalParams getGlobalParams() {
            return mGlobalParams;
        }

        @JsonProperty("playbackDataRequest")
        @Nullable
        public PlaybackDataParamsCreator.PlaybackDataParams getPlaybackDataParams() {
            return mPlaybackDataParams;
        }

        @JsonProperty("auditPingsRequest")
        @Nullable
        public AuditPingsParamsCreator.AuditPingParams getAuditPingsParams() {
            return mAuditPingsParams;
        }

        @JsonProperty("vodPlaybackUrlsRequest")
        @Nullable
        public VodPlaybackUrlsParamsCreator.VodPlaybackUrlsParams getVodPlaybackUrlsParams() {
            return mVodPlaybackUrlsParams;
        }

        @JsonProperty("trickplayUrlsRequest")
        @Nullable
        public TrickplayUrlsParamsCreator.TrickplayUrlsParams getTrickplayUrlsParams() {
            return mTrickplayUrlsParams;
        }

        @JsonProperty("transitionTimecodesRequest")
        @Nullable
        public TransitionTimecodesParamsCreator.TransitionTimecodesParams getTransitionTimecodesParams() {
            return mTransitionTimecodesParams;
        }

        @JsonProperty("timedTextUrlsRequest")
        @Nullable
        public TimedTextUrlsParamsCreator.TimedTextUrlsParams getTimedTextUrlsParams() {
            return mTimedTextUrlsParams;
        }

        /**
         * Holds the result of the X-Ray metadata creator configured through the outer builder's
         * VodXayMetadataParamsCreator setter.
         */
        @JsonProperty("vodXrayMetadataRequest")
        @Nullable
        public XRayMetadataParamsCreator.XRayMetadataParams getVodXrayMetadataParams() {
            return mVodXrayMetadataParams;
        }

        /**
         * Private builder used only by create(). Each setter rejects null, so a field can be null
         * only if its setter was never called. build() forwards unset fields as null and leaves
         * the required-section checks to the PlaybackResourceV2VodParams constructor.
         */
        private static class Builder {
            private GlobalParamsCreator.GlobalParams mGlobalParams;
            private PlaybackDataParamsCreator.PlaybackDataParams mPlaybackDataParams;
            private VodPlaybackUrlsParamsCreator.VodPlaybackUrlsParams mVodPlaybackUrlsParams;
            private AuditPingsParamsCreator.AuditPingParams mAuditPingsParams;
            private TrickplayUrlsParamsCreator.TrickplayUrlsParams mTrickplayUrlsParams;
            private TransitionTimecodesParamsCreator.TransitionTimecodesParams mTransitionTimecodesParams;
            private TimedTextUrlsParamsCreator.TimedTextUrlsParams mTimedTextUrlsParams;
            private XRayMetadataParamsCreator.XRayMetadataParams mVodXrayMetadataParams;

            private Builder globalParams(@Nonnull final GlobalParamsCreator.GlobalParams globalParams) {
                mGlobalParams = Preconditions.checkNotNull(globalParams, "globalParams");
                return this;
            }

            private Builder playbackDataParams(@Nonnull final PlaybackDataParamsCreator.PlaybackDataParams
                    playbackDataParams) {
                mPlaybackDataParams = Preconditions.checkNotNull(playbackDataParams, "playbackDataParams");
                return this;
            }

            private Builder auditPingsParams(@Nonnull final AuditPingsParamsCreator.AuditPingParams
                    auditPingsParams) {
                mAuditPingsParams = Preconditions.checkNotNull(auditPingsParams, "auditPingsParams");
                return this;
            }

            private Builder vodPlaybackUrlsParams(@Nonnull final VodPlaybackUrlsParamsCreator.VodPlaybackUrlsParams
                    vodPlaybackUrlsParams) {
                mVodPlaybackUrlsParams = Preconditions.checkNotNull(vodPlaybackUrlsParams, "vodPlaybackUrlsParams");
                return this;
            }

            private Builder trickplayUrlsParams(@Nonnull final TrickplayUrlsParamsCreator.TrickplayUrlsParams
                                                        trickplayUrlsParams) {
                mTrickplayUrlsParams = Preconditions.checkNotNull(trickplayUrlsParams, "trickplayUrlsParams");
                return this;
            }

            private Builder transitionTimecodesParams(
                    @Nonnull final TransitionTimecodesParamsCreator.TransitionTimecodesParams
                            transitionTimecodesParams) {
                mTransitionTimecodesParams = Preconditions.checkNotNull(transitionTimecodesParams,
                        "transitionTimecodesParams");
                return this;
            }

            private Builder timedTextUrlsParams(@Nonnull final TimedTextUrlsParamsCreator.TimedTextUrlsParams
                                                        timedTextUrlsParams) {
                mTimedTextUrlsParams = Preconditions.checkNotNull(timedTextUrlsParams, "timedTextUrlsParams");
                return this;
            }

            private Builder VodXrayMetadataParams(@Nonnull final XRayMetadataParamsCreator.XRayMetadataParams
                    xRayMetadataParams) {
                // The null check reports the name "xRayMetadataParameters" rather than the
                // parameter's own name.
                mVodXrayMetadataParams = Preconditions.checkNotNull(xRayMetadataParams,
                    "xRayMetadataParameters");
                return this;
            }

            @Nonnull
            private PlaybackResourceV2VodParams build() {
                // The arguments follow the constructor's parameter order, in which VOD playback
                // URL params come third, before audit pings. All eight types are distinct, so a
                // swapped argument fails to compile.
                return new PlaybackResourceV2VodParams(mGlobalParams,
                    mPlaybackDataParams,
                    mVodPlaybackUrlsParams,
                    mAuditPingsParams,
                    mTrickplayUrlsParams,
                    mTransitionTimecodesParams,
                    mTimedTextUrlsParams,
                    mVodXrayMetadataParams);
            }
        }
    }

    /** Builder for PlaybackResourceV2VodParamsCreator. */
    public static class Builder {
        /**
         * Every field starts null. Each setter stores its argument only after a null check, so a
         * field stays null until its setter is called. Calling a setter again replaces the earlier
         * creator.
         */
        private GlobalParamsCreator mGlobalParamsCreator;
        private PlaybackDataParamsCreator mPlaybackDataParamsCreator;
        private VodPlaybackUrlsParamsCreator mVodPlaybackUrlsParamsCreator;
        private AuditPingsParamsCreator mAuditPingsParamsCreator;
        private TrickplayUrlsParamsCreator mTrickplayUrlsParamsCreator;
        private TransitionTimecodesParamsCreator mTransitionTimecodesParamsCreator;
        private TimedTextUrlsParamsCreator mTimedTextUrlsParamsCreator;
        private XRayMetadataParamsCreator mXRayMetadataParamsCreator;

        /**
         * Must be called before build(), because the creator's constructor rejects a missing
         * global creator.
         */
        public Builder globalParamsCreator(@Nonnull final GlobalParamsCreator globalParamsCreator) {
            mGlobalParamsCreator = Preconditions.checkNotNull(globalParamsCreator, "globalParamsCreator");
            return this;
        }

        public Builder playbackDataParamsCreator(@Nonnull
                                                     final PlaybackDataParamsCreator playbackDataParamsCreator) {
            mPlaybackDataParamsCreator = Preconditions.checkNotNull(playbackDataParamsCreator,
                    "playbackDataParamsCreator");
            return this;
        }

        public Builder auditPingsParamsCreator(@Nonnull
                                                   final AuditPingsParamsCreator auditPingsParamsCreator) {
            mAuditPingsParamsCreator = Preconditions.checkNotNull(auditPingsParamsCreator,
                    "auditPingsParamsCreator");
            return this;
        }

        /**
         * Needed in practice: without it build() still succeeds, but every later create() call
         * throws NullPointerException.
         */
        public Builder vodPlaybackUrlsParamsCreator(@Nonnull
                                                        final VodPlaybackUrlsParamsCreator
                                                                vodPlaybackUrlsParamsCreator) {
            mVodPlaybackUrlsParamsCreator = Preconditions.checkNotNull(vodPlaybackUrlsParamsCreator,
                    "vodPlaybackUrlsParamsCreator");
            return this;
        }

        public Builder trickplayUrlsParamsCreator(@Nonnull
                                                      final TrickplayUrlsParamsCreator trickplayUrlsParamsCreator) {
            mTrickplayUrlsParamsCreator = Preconditions.checkNotNull(trickplayUrlsParamsCreator,
                    "trickplayUrlsParamsCreator");
            return this;
        }

        public Builder transitionTimecodesParamsCreator(@Nonnull
                final TransitionTimecodesParamsCreator transitionTimecodesParamsCreator) {
            mTransitionTimecodesParamsCreator =
                    Preconditions.checkNotNull(transitionTimecodesParamsCreator,
                    "transitionTimecodesParamsCreator");
            return this;
        }

        public Builder timedTextUrlsParamsCreator(@Nonnull final TimedTextUrlsParamsCreator
                                                          timedTextUrlsParamsCreator) {
            mTimedTextUrlsParamsCreator = Preconditions.checkNotNull(timedTextUrlsParamsCreator,
                    "timedTextUrlsParamsCreator");
            return this;
        }

        /** Set VOD specific X-Ray metadata parameters creator to the builder. */
        public Builder VodXayMetadataParamsCreator(@Nonnull final XRayMetadataParamsCreator xRayMetadataParamsCreator) {
            // The creator stored here supplies the section serialized under
            // vodXrayMetadataRequest.
            mXRayMetadataParamsCreator = Preconditions.checkNotNull(xRayMetadataParamsCreator,
                    "xRayMetadataParamsCreator");
            return this;
        }

        /**
         * Creators that were never set are passed as null. build() itself fails only when
         * globalParamsCreator is missing. A missing VOD playback URLs creator surfaces later, on
         * each create() call.
         */
        @Nonnull
        public PlaybackResourceV2VodParamsCreator build() {
            return new PlaybackResourceV2VodParamsCreator(mGlobalParamsCreator,
                    mPlaybackDataParamsCreator,
                    mVodPlaybackUrlsParamsCreator,
                    mAuditPingsParamsCreator,
                    mTrickplayUrlsParamsCreator,
                    mTransitionTimecodesParamsCreator,
                    mTimedTextUrlsParamsCreator,
                    mXRayMetadataParamsCreator);
        }
    }
}
