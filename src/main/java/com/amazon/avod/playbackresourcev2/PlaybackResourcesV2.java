/*
 * Holds the resources a PRSv2 response supplies for playing one title, such as stream URLs, DRM
 * license resources, subtitles, timecodes and per-resource errors, and answers the
 * PlaybackResourcesInterface queries from them. The nested Builder collects nullable values, and
 * build() wraps each one in an Optional that is absent when unset, copies skip elements into an
 * ImmutableList and requires a title id. Live lookback metadata is derived on demand from
 * PlaybackData, shaped by a config flag. Subtitle presets start absent and change only when
 * update() copies them from a V1 response. Several V1-oriented methods return fixed answers, and
 * getErrorsByResource throws.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.atvplaybackresource.ResponseTitleRendition;
import com.amazon.atvplaybackresource.SyeUrlResponse;
import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.atvsubtitlepresets.GetPresetsOutput;
import com.amazon.atvtransitiontimecodeservice.SkipElement;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.media.playback.util.LiveLookbackControl;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.media.playback.util.LiveLookbackRoot;
import com.amazon.avod.media.playback.util.LiveLookbackRootMode;
import com.amazon.avod.playbackresource.CatalogTitleModel;
import com.amazon.avod.playbackresource.PlaybackResources;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.playbackresourcev2.vod.Event;
import com.amazon.avod.prs.MultiviewMetadata;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joda.time.Period;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Represents a collection of resources that should be used for Playback, retrieved through PRSv2 requests.
 * The Builder should be used for constructing.
 *
 * However, note that this is a non-immutable class! Consistency with the returned type will be maintained
 * with any updates, but be mindful if there are parallel threads interacting with the PlaybackResources.
 */
public class PlaybackResourcesV2 implements PlaybackResourcesInterface {
    /**
     * The only field this class changes after construction. It stays absent until update() copies
     * presets from a V1 response, and only when the config lists SubtitlePresets as unsupported by
     * V2.
     */
    private Optional<GetPresetsOutput> mSubtitlePresets = Optional.absent();

    private final Optional<AudioVideoUrls> mAudioVideoUrls;
    private final Optional<AudioVideoUrls> mRapidRecapUrls;
    private final List<SlateModel> mSlates;
    private final Optional<PlaybackData> mPlaybackData;
    private final Optional<PlayReadyLicenseV2> mPlayReadyLicense;
    private final Optional<WidevineLicenseV2> mWidevineLicenseResource;
    private final Optional<SyeUrlResponse> mSyeUrlResponse;
    private final Optional<SyeUrlSessionData> mSyeUrlSessionData;
    /**
     * Not final, but in the shown code these three are assigned only by the constructor.
     */
    private Optional<Long> mCreditsTimecode;
    private Optional<Long> mAutoPlayTimerMs;
    private Optional<ImmutableList<SkipElement>> mSkipElements;
    private final Optional<XRayFragmentBaseV2> mXrayMetadata;
    /**
     * Taken from the config singleton at construction rather than passed in, so each instance,
     * copies included, reads whatever instance exists when it is built.
     */
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    protected final String mTitleId;
    private final ImmutableList<AuditPing> mAuditPings;
    /**
     * Keyed by V2 resource. It is exposed only through getErrorsByResourceV2, because the V1-typed
     * getter throws.
     */
    private final ImmutableMap<ResourceV2, Prsv2Error> mErrorsByResource;
    private final Optional<String> mVideoQuality;
    private final Optional<Sessionization> mSessionization;
    private final ImmutableMultimap<String, String> mTrickplayUrls;
    private final ImmutableList<Subtitle> mSubtitles;
    private final ImmutableList<Subtitle> mForcedNarratives;
    private final Optional<CatalogTitleModel> mCatalogTitleModel;
    private final Optional<CuepointPlaylist> mCuepointPlaylist;
    /**
     * Absent and empty are distinct here, but getTransitionTimecodeEvents maps absent to an empty
     * list. The Builder defaults to an empty list, so absent arises only when null was set
     * explicitly or the constructor was called directly.
     */
    private final Optional<List<Event>> mEvents;
    private final Optional<MultiviewMetadata> mMultiviewMetadata;

    /**
     * Every argument is null-checked, and a null one raises NullPointerException with its label.
     * Values are stored by reference, so mutable lists such as slates and events stay shared with
     * the caller.
     */
    public PlaybackResourcesV2(
            @Nonnull final Optional<AudioVideoUrls> audioVideoUrls,
            @Nonnull final Optional<AudioVideoUrls> rapidRecapUrls,
            @Nonnull final List<SlateModel> slates,
            @Nonnull final Optional<PlaybackData> playbackData,
            @Nonnull final Optional<PlayReadyLicenseV2> playReadyLicense,
            @Nonnull final Optional<WidevineLicenseV2> widevineLicenseResource,
            @Nonnull final Optional<SyeUrlResponse> syeUrlResponse,
            @Nonnull final Optional<SyeUrlSessionData> syeUrlSessionData,
            @Nonnull final String titleId,
            @Nonnull final Optional<Long> creditsTimecode,
            @Nonnull final Optional<Long> autoPlayTimerMs,
            @Nonnull final Optional<ImmutableList<SkipElement>> skipElements,
            @Nonnull final Optional<XRayFragmentBaseV2> xrayMetadata,
            @Nonnull final ImmutableList<AuditPing> auditPings,
            @Nonnull final ImmutableMap<ResourceV2, Prsv2Error> errorsByResource,
            @Nonnull final Optional<String> videoQuality,
            @Nonnull final Optional<Sessionization> sessionization,
            @Nonnull final ImmutableMultimap<String, String> trickplayUrls,
            @Nonnull final ImmutableList<Subtitle> subtitles,
            @Nonnull final ImmutableList<Subtitle> forcedNarratives,
            @Nonnull final Optional<CatalogTitleModel> catalogTitleModel,
            @Nonnull final Optional<CuepointPlaylist> cuepointPlaylist,
            @Nonnull final Optional<List<Event>> event,
            @Nonnull final Optional<MultiviewMetadata> multiviewMetadata) {

        mAudioVideoUrls = checkNotNull(audioVideoUrls, "audioVideoUrls");
        mRapidRecapUrls = checkNotNull(rapidRecapUrls, "rapidRecapContentUrls");
        mSlates = checkNotNull(slates, "slates");
        mPlaybackData = checkNotNull(playbackData, "playbackData");
        mPlayReadyLicense = checkNotNull(playReadyLicense, "playReadyLicense");
        mWidevineLicenseResource = checkNotNull(widevineLicenseResource, "widevineLicenseResource");
        mSyeUrlResponse = checkNotNull(syeUrlResponse, "syeUrlResponse");
        mSyeUrlSessionData = checkNotNull(syeUrlSessionData, "syeUrlSessionData");
        mCreditsTimecode = checkNotNull(creditsTimecode, "creditsTimecode");
        mAutoPlayTimerMs = checkNotNull(autoPlayTimerMs, "autoplayTimerMs");
        mSkipElements = checkNotNull(skipElements, "skipElements");
        mXrayMetadata = checkNotNull(xrayMetadata, "xRayMetadata");
        mPlaybackResourcesV2Config = PlaybackResourcesV2Config.getInstance();
        mTitleId = checkNotNull(titleId, "titleId");
        mAuditPings = checkNotNull(auditPings, "auditPings");
        mErrorsByResource = checkNotNull(errorsByResource, "errorsByResource");
        mVideoQuality = checkNotNull(videoQuality, "videoQuality");
        mSessionization = checkNotNull(sessionization, "sessionization");
        mTrickplayUrls = checkNotNull(trickplayUrls, "trickplayUrls");
        mSubtitles = checkNotNull(subtitles, "subtitles");
        mForcedNarratives = checkNotNull(forcedNarratives, "forcedNarratives");
        mCatalogTitleModel = checkNotNull(catalogTitleModel, "catalogTitleModel");
        mCuepointPlaylist = checkNotNull(cuepointPlaylist, "cuepointPlaylist");
        mEvents = checkNotNull(event, "event");
        mMultiviewMetadata = checkNotNull(multiviewMetadata, "multiviewMetadata");
    }

    /**
     * Copies every constructor-set field through the main constructor, so all the null checks run
     * again. Subtitle presets are not passed, so the copy starts with absent presets even if the
     * source was already updated. Lists and other referenced objects are shared, not duplicated.
     */
    public PlaybackResourcesV2(@Nonnull final PlaybackResourcesV2 playbackResources) {
        this(playbackResources.mAudioVideoUrls,
                playbackResources.mRapidRecapUrls,
                playbackResources.mSlates,
                playbackResources.mPlaybackData,
                playbackResources.mPlayReadyLicense,
                playbackResources.mWidevineLicenseResource,
                playbackResources.mSyeUrlResponse,
                playbackResources.mSyeUrlSessionData,
                playbackResources.mTitleId,
                playbackResources.mCreditsTimecode,
                playbackResources.mAutoPlayTimerMs,
                playbackResources.mSkipElements,
                playbackResources.mXrayMetadata,
                playbackResources.mAuditPings,
                playbackResources.mErrorsByResource,
                playbackResources.mVideoQuality,
                playbackResources.mSessionization,
                playbackResources.mTrickplayUrls,
                playbackResources.mSubtitles,
                playbackResources.mForcedNarratives,
                playbackResources.mCatalogTitleModel,
                playbackResources.mCuepointPlaylist,
                playbackResources.mEvents,
                playbackResources.mMultiviewMetadata
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<AudioVideoUrls> getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<AudioVideoUrls> getRapidRecapUrls() {
        return mRapidRecapUrls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public List<SlateModel> getSlates() {
        return mSlates;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<PlayReadyLicenseV2> getPlayReadyLicense() {
        return mPlayReadyLicense;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<WidevineLicenseV2> getWidevineLicenseResource() {
        return mWidevineLicenseResource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<SyeUrlResponse> getSyeUrls() {
        return mSyeUrlResponse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<SyeUrlSessionData> getSyeUrlSessionData() {
        return mSyeUrlSessionData;
    }

    @Nonnull
    public Optional<Sessionization> getSessionization() {
        return mSessionization;
    }

    /**
     * {@inheritDoc}
     * @return An Optional representing the content id
     */
    @Override
    @Nonnull
    public Optional<String> getContentId() {
        // transform yields an Optional of an Optional, and or(absent) flattens it. Missing
        // PlaybackData and a missing content id both give absent.
        return mPlaybackData.transform(PlaybackData::getContentId).or(Optional.<String>absent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public LiveLookbackMetadata getLiveLookbackMetadata() {
        // Converts the max lookback Period to milliseconds through whole standard seconds. For
        // example, a two-hour Period gives 7200 s and then 7,200,000 ms, and 1.5 s truncates to
        // 1000 ms. Joda's toStandardSeconds throws for periods containing months or years.
        final Optional<Long> maxLiveLookbackMs = mPlaybackData.transform(PlaybackData::getMaxLiveLookback)
                .or(Optional.<Period>absent())
                .transform(period -> TimeUnit.SECONDS.toMillis(period.toStandardSeconds().getSeconds()));

        // With parsing disabled, only the max lookback is used, defaulting to 0 when absent. The
        // branch below instead returns LOOKBACK_UNAVAILABLE in that same absent case.
        if (!mPlaybackResourcesV2Config.shouldParseLiveLookbackMetadata()) {
            return new LiveLookbackMetadata(maxLiveLookbackMs.or(0L));
        }

        // Same flattening as getContentId: missing PlaybackData or missing lookback metadata both
        // end up absent.
        final Optional<LiveLookbackMetadataResponse> liveLookbackResponseOptional =
                mPlaybackData.transform(PlaybackData::getLiveLookbackMetadata)
                        .or(Optional.<LiveLookbackMetadataResponse>absent());

        // Without lookback metadata, falls back to the max lookback alone, or LOOKBACK_UNAVAILABLE
        // when neither value is present.
        if (!liveLookbackResponseOptional.isPresent()) {
            if (maxLiveLookbackMs.isPresent()) {
                return new LiveLookbackMetadata(maxLiveLookbackMs.get());
            }
            return LiveLookbackMetadata.LOOKBACK_UNAVAILABLE;
        }

        final LiveLookbackMetadataResponse liveLookbackResponse = liveLookbackResponseOptional.get();
        // A null offset counts as 0. Otherwise a 30-second offset becomes 30,000 ms through the
        // same whole-second conversion as the max lookback.
        final long liveLookbackOffsetMs = liveLookbackResponse.getLiveLookbackOffset() != null
                ? TimeUnit.SECONDS.toMillis(liveLookbackResponse.getLiveLookbackOffset().toStandardSeconds().getSeconds())
                : 0;

        // Absent control, root mode and root values are passed on as null, so their from...String
        // parsers decide the default for each. Max lookback again defaults to 0.
        return new LiveLookbackMetadata(
                maxLiveLookbackMs.or(0L),
                LiveLookbackControl.fromLiveLookbackControlString(liveLookbackResponse.getLiveLookbackControl().orNull()),
                LiveLookbackRootMode.fromLiveLookbackRootModeString(liveLookbackResponse.getLiveLookbackRootMode().orNull()),
                LiveLookbackRoot.fromLiveLookbackRootString(liveLookbackResponse.getLiveLookbackRoot().orNull()),
                liveLookbackOffsetMs);
    }

    /**
     * Get a non-null EntitlementType, which is always FREE for PRSv2.
     */
    @Override
    @Nonnull
    public Optional<EntitlementType> getEntitlementType() {
        // Constant for every instance, matching isEntitled always returning true.
        return Optional.of(EntitlementType.FREE);
    }

    /**
     * Get video quality.
     */
    @Nonnull
    public Optional<String> videoQuality() {
        // Also outside the interface, and separate from the PlaybackData fields used above.
        return mVideoQuality;
    }

    /**
     * {@inheritDoc}
     *
     * PRSv2 doesn't use PRSException. Just return an absent optional
     */
    @Override
    @Nonnull
    @Deprecated
    public Optional<PRSException> getError() {
        // Always absent, like hasError always being false. Per-resource failures are reported only
        // through getErrorsByResourceV2.
        return Optional.absent();
    }

    /**
     * {@inheritDoc}
     * @return An Optional representing the title model
     */
    @Override
    public Optional<CatalogTitleModel> getTitleModel() {
        return mCatalogTitleModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public ImmutableMultimap<String, String> getTrickplayUrls() {
        return mTrickplayUrls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public ImmutableList<Subtitle> getForcedNarratives() {
        return mForcedNarratives;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public ImmutableList<Subtitle> getSubtitles() {
        return mSubtitles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<GetPresetsOutput> getSubtitlePresets() {
        return mSubtitlePresets;
    }

    /**
     * Private and called only from update(). A null argument throws, so a V1 source returning null
     * would fail the update.
     */
    private void setSubtitlePresets(@Nonnull final Optional<GetPresetsOutput> subtitlePresets) {
        mSubtitlePresets = checkNotNull(subtitlePresets, "subtitlePresets");
    }

    @Override
    @Nonnull
    public Optional<CuepointPlaylist> getCuepointPlaylist() {
        return mCuepointPlaylist;
    }

    /**
     * {@inheritDoc}
     * PRSv2 doesn't return PlaybackSettings as part of a response
     */
    @Override
    @Nonnull
    public Optional<com.amazon.atvplaybackresource.PlaybackSettings> getPlaybackSettings() {
        // Always absent for this type, whatever the response held.
        return Optional.absent();
    }

    /**
     * {@inheritDoc}
     * Not supported for PRSv2; use getErrorsByResourceV2 instead.
     */
    @Override
    @Nonnull
    public ImmutableMap<Resource, PRSException> getErrorsByResource() {
        // Throws on every call. Code that may receive this type through the interface has to use
        // getErrorsByResourceV2 instead.
        throw new UnsupportedOperationException("Use getErrorsByResourceV2() for PRSv2 requests");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public ImmutableMap<ResourceV2, Prsv2Error> getErrorsByResourceV2() {
        return mErrorsByResource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<ResponseTitleRendition> getResponseTitleRendition() {
        // Always absent, like the other V1-only values above.
        return Optional.absent();
    }

    /**
     * Update the current PlaybackResources with values from The PlaybackResources invoking the
     * PlaybackResourcesV1 request.
     * @param playbackResourcesV1 The PlaybackResources generated from a PlaybackResourcesV1 request
     * @return The same PlaybackResourcesV2 object, updated.
     */
    public PlaybackResourcesV2 update(@Nonnull final PlaybackResources playbackResourcesV1) {
        // Checked before the loop, so a null source fails even when the config lists no
        // unsupported resources.
        checkNotNull(playbackResourcesV1, "playbackResourcesV1");

        // Only SubtitlePresets in the config's unsupported set has an effect here, and other
        // entries are skipped. If it is not in the set, presets keep their current value. The
        // object is mutated in place and the same instance is returned.
        for (Resource resource : mPlaybackResourcesV2Config.getPRSV2UnsupportedResourceSet()) {
            if (resource == Resource.SubtitlePresets) {
                setSubtitlePresets(playbackResourcesV1.getSubtitlePresets());
            }
        }

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<Long> getCreditsTimecode() {
        return mCreditsTimecode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<Long> getAutoPlayTimerMs() {
        return mAutoPlayTimerMs;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public Optional<ImmutableList<SkipElement>> getSkipElements() {
        return mSkipElements;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MultiviewMetadata getMultiviewMetadata() {
        // Unlike the other getters, returns null rather than an Optional when no multiview
        // metadata was supplied.
        return mMultiviewMetadata.orNull();
    }

    @Nonnull
    @Override
    public Optional<com.amazon.avod.xray.XRayFragmentBase> getXrayMetadata() {
        if (mXrayMetadata.isPresent()) {
            // The conversion result is returned as is, so it may be absent even though V2 X-Ray
            // data exists.
            return mXrayMetadata.get().convertToXRayModel();
        }
        return Optional.absent();
    }

    @Nonnull
    @Override
    public ImmutableList<AuditPing> getAuditPings() {
        return mAuditPings;
    }

    @Nonnull
    @Override
    public List<Event> getTransitionTimecodeEvents() {
        // Collections.emptyList is immutable, so callers cannot add events when none were
        // supplied.
        return mEvents.or(Collections.emptyList());
    }

    @Deprecated
    @Override
    public boolean hasError() {
        // Fixed false. Errors for individual resources live only in the V2 error map.
        return false;
    }

    /**
     * Fixed true, consistent with getEntitlementType returning FREE.
     */
    @Override
    public boolean isEntitled() {
        // PRSv2 only supports FREE titles so they are entitled
        return true;
    }

    /**
     * Builder fields start null, and build() turns them into absent Optionals, except the
     * collection fields that default to empty values. The title id has no default, so build()
     * throws NullPointerException until withTitleId has been called.
     */
    public static class Builder {
        private AudioVideoUrls mAudioVideoUrls;
        private AudioVideoUrls mRapidRecapUrls;
        private List<SlateModel> mSlates = Collections.emptyList();
        private PlaybackData mPlaybackData;
        private PlayReadyLicenseV2 mPlayReadyLicense;
        private WidevineLicenseV2 mWidevineLicenseResource;
        private SyeUrlResponse mSyeUrlResponse;
        private SyeUrlSessionData mSyeUrlSessionData;
        private String mTitleId;
        private ImmutableList<AuditPing> mAuditPings = ImmutableList.of();
        private ImmutableMap<ResourceV2, Prsv2Error> mErrorsByResource = ImmutableMap.of();
        private Long mCreditsTimecode;
        private Long mAutoPlayTimerMs;
        /**
         * Stays null until set. addSkipElement appends to whichever list is held, including one
         * passed to withSkipElements, so that list must be modifiable.
         */
        private List<SkipElement> mSkipElements;
        private MultiviewMetadata mMultiviewMetadata;
        private XRayFragmentBaseV2 mXrayMetadata;
        private String mVideoQuality;
        private Sessionization mSessionization;
        private ImmutableMultimap<String, String> mTrickplayUrls = ImmutableMultimap.of();
        private ImmutableList<Subtitle> mSubtitles = ImmutableList.of();
        private ImmutableList<Subtitle> mForcedNarratives = ImmutableList.of();
        private CatalogTitleModel mCatalogTitleModel;
        private CuepointPlaylist mCuepointPlaylist;
        private List<Event> mEvents = Collections.emptyList();

        /**
         * Setters without a null check store null as given. build() turns null into absent for the
         * Optional-backed fields but fails for slates, trickplay URLs, subtitles and forced
         * narratives, which the constructor null-checks.
         */
        public Builder withVideoQuality(@Nonnull final String videoQuality) {
            mVideoQuality = videoQuality;
            return this;
        }

        public Builder withAudioVideoUrls(@Nonnull final AudioVideoUrls audioVideoUrls) {
            this.mAudioVideoUrls = audioVideoUrls;
            return this;
        }

        public Builder withRapidRecapUrls(@Nonnull final AudioVideoUrls rapidRecapContentUrls) {
            this.mRapidRecapUrls = rapidRecapContentUrls;
            return this;
        }

        /**
         * Stored by reference, so later changes to the caller's list show through in every
         * instance built from this Builder.
         */
        public Builder withSlates(@Nonnull final List<SlateModel> slateModels) {
            this.mSlates = slateModels;
            return this;
        }

        public Builder withPlaybackData(@Nonnull final PlaybackData playbackData) {
            this.mPlaybackData = playbackData;
            return this;
        }

        public Builder withPlayReadyLicense(@Nonnull final PlayReadyLicenseV2 playReadyLicense) {
            this.mPlayReadyLicense = playReadyLicense;
            return this;
        }

        public Builder withWidevineLicense(@Nonnull final WidevineLicenseV2 widevineLicenseResource) {
            this.mWidevineLicenseResource = widevineLicenseResource;
            return this;
        }

        public Builder withSyeUrls(@Nonnull final SyeUrlResponse syeUrlResponse) {
            this.mSyeUrlResponse = syeUrlResponse;
            return this;
        }

        public Builder withSyeSessionData(@Nonnull final SyeUrlSessionData syeUrlSessionData) {
            this.mSyeUrlSessionData = syeUrlSessionData;
            return this;
        }

        public Builder withTitleId(@Nonnull final String titleId) {
            // Rejects null at once, unlike most setters, and this value is checked again in
            // build().
            this.mTitleId = checkNotNull(titleId);
            return this;
        }

        public Builder withCreditsTimecode(@Nonnull final Long creditsTimecode) {
            this.mCreditsTimecode = checkNotNull(creditsTimecode);
            return this;
        }

        public Builder withAutoPlayTimerMs(@Nonnull final Long autoPlayTimerMs) {
            this.mAutoPlayTimerMs = checkNotNull(autoPlayTimerMs);
            return this;
        }

        /**
         * Replaces any elements collected so far by addSkipElement, since the field is simply
         * reassigned.
         */
        public Builder withSkipElements(@Nonnull final List<SkipElement> elements) {
            this.mSkipElements = checkNotNull(elements);
            return this;
        }

        /**
         * Add a SkipElement to a list of elements. If the list is null, one will be created.
         * @param element Object to skip
         * @return The updated Builder instance.
         */
        public Builder addSkipElement(@Nonnull final SkipElement element) {
            // Created lazily, so a Builder that never receives skip elements yields an absent
            // Optional rather than an empty list.
            if (mSkipElements == null) {
                mSkipElements = new ArrayList<>();
            }
            mSkipElements.add(element);
            return this;
        }

        public Builder withMultiviewMetadata(@Nonnull final MultiviewMetadata multiviewMetadata) {
            this.mMultiviewMetadata = multiviewMetadata;
            return this;
        }

        /**
         * A null list here becomes an absent Optional at build time, not an error.
         */
        public Builder withTimecodeEvents(@Nonnull final List<Event> events) {
            this.mEvents = events;
            return this;
        }

        public Builder withXrayMetadata(@Nonnull final XRayFragmentBaseV2 xrayMetadata) {
            this.mXrayMetadata = checkNotNull(xrayMetadata);
            return this;
        }

        /**
         * Null would replace the empty default and later fail in the constructor, so it is
         * rejected here instead.
         */
        public Builder withAuditPings(@Nonnull final ImmutableList<AuditPing> auditPings) {
            this.mAuditPings = checkNotNull(auditPings, "auditPings");
            return this;
        }

        public Builder withErrorsByResource(@Nonnull final ImmutableMap<ResourceV2, Prsv2Error> errorsByResource) {
            this.mErrorsByResource = checkNotNull(errorsByResource);
            return this;
        }

        public Builder withSessionization(@Nonnull final Sessionization sessionization) {
            this.mSessionization = sessionization;
            return this;
        }

        public Builder withTrickplayUrls(@Nonnull final ImmutableMultimap<String, String> trickplayUrls) {
            this.mTrickplayUrls = trickplayUrls;
            return this;
        }

        public Builder withSubtitles(@Nonnull final ImmutableList<Subtitle> subtitles) {
            this.mSubtitles = subtitles;
            return this;
        }

        public Builder withForcedNarratives(@Nonnull final ImmutableList<Subtitle> forcedNarratives) {
            this.mForcedNarratives = forcedNarratives;
            return this;
        }

        public Builder withCatalogTitleModel(@Nonnull final CatalogTitleModel catalogTitleModel) {
            this.mCatalogTitleModel = catalogTitleModel;
            return this;
        }

        public Builder withCuepointPlaylist(@Nonnull final CuepointPlaylist cuepointPlaylist) {
            this.mCuepointPlaylist = cuepointPlaylist;
            return this;
        }

        /**
         * Each call creates a new instance. Skip elements are snapshotted into an ImmutableList,
         * so later addSkipElement calls do not affect already-built objects, and Guava's builder
         * throws on null elements. Other list references are passed straight through and shared
         * between builds.
         */
        public PlaybackResourcesV2 build() {
            return new PlaybackResourcesV2(
                    Optional.fromNullable(mAudioVideoUrls),
                    Optional.fromNullable(mRapidRecapUrls),
                    mSlates,
                    Optional.fromNullable(mPlaybackData),
                    Optional.fromNullable(mPlayReadyLicense),
                    Optional.fromNullable(mWidevineLicenseResource),
                    Optional.fromNullable(mSyeUrlResponse),
                    Optional.fromNullable(mSyeUrlSessionData),
                    checkNotNull(mTitleId),
                    Optional.fromNullable(mCreditsTimecode),
                    Optional.fromNullable(mAutoPlayTimerMs),
                    Optional.fromNullable(mSkipElements == null ? null : new ImmutableList.Builder<SkipElement>().addAll(mSkipElements).build()),
                    Optional.fromNullable(mXrayMetadata),
                    mAuditPings,
                    mErrorsByResource,
                    Optional.fromNullable(mVideoQuality),
                    Optional.fromNullable(mSessionization),
                    mTrickplayUrls,
                    mSubtitles,
                    mForcedNarratives,
                    Optional.fromNullable(mCatalogTitleModel),
                    Optional.fromNullable(mCuepointPlaylist),
                    Optional.fromNullable(mEvents),
                    Optional.fromNullable(mMultiviewMetadata)
            );
        }
    }
}
