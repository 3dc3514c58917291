/*
 * Holds the result of one v1 playback resources request as final fields, all assigned once by the
 * package-private constructor. The constructor null-checks every reference argument, so each
 * Optional or collection getter returns a non-null value. Most getters return their stored field
 * unchanged. getLiveLookbackMetadata, getContentId and getAuditPings instead derive their results
 * from the stored ResponseTitleRendition. Rapid recap, slates, transition events and multiview
 * have no backing field and return fixed empty, absent or null values, while getErrorsByResourceV2
 * always throws, so callers of this class must read errors through getErrorsByResource.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.atvplaybackresource.PlayReadyLicense;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.atvplaybackresource.ResponseTitleRendition;
import com.amazon.atvplaybackresource.SyeUrlResponse;
import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseResource;
import com.amazon.atvsubtitlepresets.GetPresetsOutput;
import com.amazon.atvtransitiontimecodeservice.SkipElement;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.core.ContentRestrictionDataModel;
import com.amazon.avod.core.LinearRestrictionChallengeDataModel;
import com.amazon.avod.core.PlaybackRestrictionChallengeDataModel;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.liveschedule.ChannelScheduleModel;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.amazon.avod.playbackresourcev2.Prsv2Error;
import com.amazon.avod.playbackresourcev2.ResourceV2;
import com.amazon.avod.playbackresourcev2.SlateModel;
import com.amazon.avod.playbackresourcev2.vod.Event;
import com.amazon.avod.prs.MultiviewMetadata;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.xray.XRayFragmentBase;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each public method below overrides PrimeVideoPlaybackResourcesInterface, and no method changes a
 * field, so there is no required order of calls and instances can be read repeatedly.
 */
public class PlaybackResources implements PrimeVideoPlaybackResourcesInterface {
    
    /**
     * The entitlement type for the title, if known.
     */
    protected final Optional<EntitlementType> mEntitlementType;
    

    /**
     * The overall error of the playback resources request, if there was one.
     */
    protected final Optional<PRSException> mError;

    /**
     * Trickplay image urls.
     */
    protected final ImmutableMultimap<String, String> mTrickplayUrls;

    /**
     * Forced narrative subtitles.
     */
    protected final ImmutableList<Subtitle> mForcedNarratives;
    
    /**
     * Available subtitles.
     */
    protected final ImmutableList<Subtitle> mSubtitles;

    /**
     * Whether an entitlement could be resolved for the user.
     */
    protected final boolean mIsEntitled;

    /**
     * Subtitle presets.
     */
    protected final Optional<GetPresetsOutput> mSubtitlePresets;

    /**
     * Cuepoint playlist.
     */
    protected final Optional<CuepointPlaylist> mCuepointPlaylist;

    protected final Optional<AudioVideoUrls> mAudioVideoUrls;

    protected final Optional<PlayReadyLicense> mPlayReadyLicense;

    protected final Optional<WidevineLicenseResource> mWidevineLicenseResource;

    /**
     * Filled from the constructor's syeUrls argument and returned by getSyeUrls;
     * getSyeUrlSessionData does not read it.
     */
    protected final Optional<SyeUrlResponse> mGetSyeUrlResponse;

    /**
     * Playback settings
     */
    protected final Optional<PlaybackSettings> mPlaybackSettings;

    /**
     * Errors keyed by the requested resource that failed.
     */
    protected final ImmutableMap<Resource, PRSException> mErrorsByResource;

    /**
     * The single source for getLiveLookbackMetadata, getContentId and getAuditPings, so an absent
     * rendition makes all three fall back to their empty or unavailable results.
     */
    protected final Optional<ResponseTitleRendition> mResponseTitleRendition;

    /**
     * The credits timecode, if known.
     */
    protected final Optional<Long> mCreditsTimecode;

    /**
     * The auto play timer in milliseconds, if known.
     */
    protected final Optional<Long> mAutoPlayTimerMs;

    /**
     * Skip elements for the title.
     */
    protected final Optional<ImmutableList<SkipElement>> mSkipElements;

    /**
     * The Xray Metadata
     */
    protected final Optional<XRayFragmentBase> mXRayMetadata;

    /**
     * Required and non-null; unlike most fields it is not wrapped in Optional.
     */
    private final String mTitleId;
    private final ImmutableList<AudioLanguageAsset> mCatalogAudioTracks;
    /**
     * Kept apart from mError and mErrorsByResource; no method here merges it into hasError or the
     * per-resource error map.
     */
    private final Optional<PRSException> mRightsException;
    protected final boolean mIsUhd;
    private final Optional<CatalogTitleModel> mTitleModel;
    private final Optional<ContentRestrictionDataModel> mContentRestrictionDataModel;
    private final Optional<ChannelScheduleModel> mChannelSchedule;
    private final Optional<Bookmark> mCloudBookmark;
    /**
     * Checked by Preconditions2.checkNonNegative in the constructor; zero is accepted by the
     * annotation's contract.
     */
    private final long mRuntimeMillis;
    private final Optional<Boolean> mIsRentalClockStarted;
    private final Optional<Integer> mRentalTermHoursToPlayback;
    /**
     * These two challenge models are plain required references, not Optional, so the constructor
     * rejects null for them rather than accepting an absent value.
     */
    private final PlaybackRestrictionChallengeDataModel mPlaybackRestrictionChallengeDataModel;
    private final LinearRestrictionChallengeDataModel mLinearRestrictionChallengeDataModel;
    
    /**
     * Benefit tier.
     */
    private final Optional<String> mBenefitTier;

    /**
     * Package-private, so only code in this package can build an instance. Missing data must be
     * passed as Optional.absent() or an empty immutable collection, because a null reference fails
     * Guava's checkNotNull with a NullPointerException whose message is the parameter name. The
     * two primitive booleans and runtimeMillis cannot be null and are not null-checked.
     */
    PlaybackResources(@Nonnull String titleId,
                      @Nonnull Optional<EntitlementType> entitlementType,
                      @Nonnull Optional<CatalogTitleModel> titleModel,
                      @Nonnull Optional<ContentRestrictionDataModel> contentRestrictionDataModel,
                      @Nonnull PlaybackRestrictionChallengeDataModel playbackRestrictionChallengeDataModel,
                      @Nonnull LinearRestrictionChallengeDataModel linearRestrictionChallengeDataModel,
                      @Nonnull Optional<ChannelScheduleModel> channelSchedule,
                      @Nonnull Optional<PRSException> error,
                      @Nonnull ImmutableList<AudioLanguageAsset> catalogAudioTracks,
                      @Nonnull ImmutableList<Subtitle> subtitles,
                      @Nonnull ImmutableList<Subtitle> forcedNarratives,
                      @Nonnull ImmutableMultimap<String, String> trickplayUrls,
                      @Nonnull Optional<Long> creditsTimecode,
                      @Nonnull Optional<Long> autoPlayTimerMs,
                      @Nonnull Optional<ImmutableList<SkipElement>> skipElements,
                      @Nonnull Optional<XRayFragmentBase> xrayMetadata,
                      @Nonnull Optional<Bookmark> cloudBookmark,
                      @Nonnegative long runtimeMillis,
                      boolean isUhd,
                      boolean isEntitled,
                      @Nonnull Optional<Boolean> isRentalClockStarted,
                      @Nonnull Optional<Integer> rentalTermHoursToPlayback,
                      @Nonnull Optional<PRSException> rightsException,
                      @Nonnull Optional<GetPresetsOutput> subtitlePresets,
                      @Nonnull Optional<CuepointPlaylist> cuepointPlaylist,
                      @Nonnull Optional<AudioVideoUrls> audioVideoUrls,
                      @Nonnull Optional<PlayReadyLicense> playReadyLicense,
                      @Nonnull Optional<WidevineLicenseResource> widevineLicenseResource,
                      @Nonnull Optional<ResponseTitleRendition> responseTitleRendition,
                      @Nonnull Optional<SyeUrlResponse> syeUrls,
                      @Nonnull Optional<PlaybackSettings> playbackSettings,
                      @Nonnull ImmutableMap<Resource, PRSException> errorsByResource,
                      @Nonnull Optional<String> benefitTier) {
        // The checks run in field order, so the first null argument ends construction before any
        // later argument is examined.
        mEntitlementType = Preconditions.checkNotNull(entitlementType, "entitlementType");
        
        mError = Preconditions.checkNotNull(error, "error");
        mSubtitles = Preconditions.checkNotNull(subtitles, "subtitles");
        mForcedNarratives = Preconditions.checkNotNull(forcedNarratives, "forcedNarratives");
        mTrickplayUrls = Preconditions.checkNotNull(trickplayUrls, "trickplayUrls");

        mIsEntitled = isEntitled;
        mSubtitlePresets = Preconditions.checkNotNull(subtitlePresets, "subtitlePresets");
        mCuepointPlaylist = Preconditions.checkNotNull(cuepointPlaylist, "cuepointPlaylist");
        mAudioVideoUrls = Preconditions.checkNotNull(audioVideoUrls, "audioVideoUrls");
        mPlayReadyLicense = Preconditions.checkNotNull(playReadyLicense, "playReadyLicense");
        mWidevineLicenseResource = Preconditions.checkNotNull(widevineLicenseResource, "widevineLicenseResource");
        mGetSyeUrlResponse = Preconditions.checkNotNull(syeUrls, "syeUrls");
        mPlaybackSettings = Preconditions.checkNotNull(playbackSettings, "playbackSettings");
        mErrorsByResource = Preconditions.checkNotNull(errorsByResource, "errorsByResource");
        
        mResponseTitleRendition = Preconditions.checkNotNull(responseTitleRendition, "responseTitleRendition");
        mCreditsTimecode = Preconditions.checkNotNull(creditsTimecode, "creditsTimecode");
        mAutoPlayTimerMs = Preconditions.checkNotNull(autoPlayTimerMs, "autoPlayTimerMs");
        mSkipElements = Preconditions.checkNotNull(skipElements, "skipElements");
        mXRayMetadata = Preconditions.checkNotNull(xrayMetadata, "xrayMetadata");

        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mCatalogAudioTracks = Preconditions.checkNotNull(catalogAudioTracks, "catalogAudioTracks");
        mRightsException = Preconditions.checkNotNull(rightsException, "rightsException");
        mIsUhd = isUhd;

        mTitleModel = Preconditions.checkNotNull(titleModel, "titleModel");
        mContentRestrictionDataModel = Preconditions.checkNotNull(contentRestrictionDataModel, "contentRestrictionDataModel");
        mChannelSchedule = Preconditions.checkNotNull(channelSchedule, "channelSchedule");
        mCloudBookmark = Preconditions.checkNotNull(cloudBookmark, "cloudBookmark");
        // A primitive long cannot be null, so it gets the non-negative check instead of
        // checkNotNull.
        mRuntimeMillis = Preconditions2.checkNonNegative(runtimeMillis, "runtimeMillis");

        mIsRentalClockStarted = Preconditions.checkNotNull(isRentalClockStarted, "isRentalClockStarted");
        mRentalTermHoursToPlayback = Preconditions.checkNotNull(rentalTermHoursToPlayback, "rentalTermHoursToPlayback");

        // Even when there is no challenge, a model object must be supplied, because these fields
        // have no absent form.
        mPlaybackRestrictionChallengeDataModel = Preconditions.checkNotNull(
                playbackRestrictionChallengeDataModel, "playbackRestrictionChallengeDataModel");

        mLinearRestrictionChallengeDataModel = Preconditions.checkNotNull(
                linearRestrictionChallengeDataModel, "linearRestrictionChallengeDataModel");
        mBenefitTier = Preconditions.checkNotNull(benefitTier, "benefitTier");
    }

    @Override
    @Nonnull
    public Optional<EntitlementType> getEntitlementType() {
        return mEntitlementType;
    }

    /**
     * Reads only the overall mError, not mErrorsByResource; for example, a response whose map
     * holds one failed resource but whose overall error is absent returns false here.
     */
    @Override
    @Deprecated
    public boolean hasError() {
        return mError.isPresent();
    }

    @Override
    @Deprecated
    @Nonnull
    public Optional<PRSException> getError() {
        return mError;
    }

    @Override
    @Nonnull
    public ImmutableMultimap<String, String> getTrickplayUrls() {
        return mTrickplayUrls;
    }

    @Override
    @Nonnull
    public ImmutableList<Subtitle> getForcedNarratives() {
        return mForcedNarratives;
    }

    @Override
    @Nonnull
    public ImmutableList<Subtitle> getSubtitles() {
        return mSubtitles;
    }

    @Override
    public boolean isEntitled() {
        return mIsEntitled;
    }

    @Override
    @Nonnull
    public Optional<GetPresetsOutput> getSubtitlePresets() {
        return mSubtitlePresets;
    }

    @Override
    @Nonnull
    public Optional<CuepointPlaylist> getCuepointPlaylist() {
        return mCuepointPlaylist;
    }

    @Override
    @Nonnull
    public Optional<AudioVideoUrls> getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * Always absent, since the constructor takes no rapid recap data.
     */
    @Override
    @Nonnull
    public Optional<AudioVideoUrls> getRapidRecapUrls() {
        // Not supported in v1
        return Optional.absent();
    }

    /**
     * Returns a fresh empty immutable list from Collections, so callers cannot add slates to it.
     */
    @Override
    @Nonnull
    public List<SlateModel> getSlates() {
        // Not supported in v1
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Optional<PlayReadyLicense> getPlayReadyLicense() {
        return mPlayReadyLicense;
    }

    @Override
    @Nonnull
    public Optional<WidevineLicenseResource> getWidevineLicenseResource() {
        return mWidevineLicenseResource;
    }

    @Override
    @Nonnull
    public Optional<SyeUrlResponse> getSyeUrls() {
        return mGetSyeUrlResponse;
    }

    /**
     * Builds a new SyeUrlSessionData with null and false on each call, whatever mGetSyeUrlResponse
     * holds, so the returned Optional is always present and never reflects the stored Sye URLs.
     */
    @Override
    @Nonnull
    public Optional<SyeUrlSessionData> getSyeUrlSessionData() {
        // Set default SyeUrlSessionData for PRSv1
        return Optional.of(new SyeUrlSessionData(null, false));
    }

    @Override
    @Nonnull
    public Optional<PlaybackSettings> getPlaybackSettings() {
        return mPlaybackSettings;
    }

    @Override
    @Nonnull
    public ImmutableMap<Resource, PRSException> getErrorsByResource() {
        return mErrorsByResource;
    }

    @Override
    @Nonnull
    public ImmutableMap<ResourceV2, Prsv2Error> getErrorsByResourceV2() {
        throw new UnsupportedOperationException("Use getErrorsByResource() for PRSv1 requests");
    }

    @Override
    @Nonnull
    public Optional<ResponseTitleRendition> getResponseTitleRendition() {
        return mResponseTitleRendition;
    }

    /**
     * Both levels must be present, the rendition and its liveLookbackSec. Seconds are converted to
     * milliseconds, so a lookback of 7200 seconds becomes 7,200,000 ms. Any missing level yields
     * the shared LOOKBACK_UNAVAILABLE value instead of null.
     */
    @Override
    @Nonnull
    public LiveLookbackMetadata getLiveLookbackMetadata() {
        if (mResponseTitleRendition.isPresent() && mResponseTitleRendition.get().liveLookbackSec.isPresent()) {
            return new LiveLookbackMetadata(TimeUnit.SECONDS.toMillis(mResponseTitleRendition.get().liveLookbackSec.get()));
        }
        return LiveLookbackMetadata.LOOKBACK_UNAVAILABLE;
    }

    /**
     * Returns the rendition's own Optional, so the result is absent both when there is no
     * rendition and when the rendition has no content id.
     */
    @Override
    @Nonnull
    public Optional<String> getContentId() {
        if (mResponseTitleRendition.isPresent()) {
            return mResponseTitleRendition.get().contentId;
        }

        return Optional.absent();
    }

    @Override
    @Nonnull
    public Optional<Long> getCreditsTimecode() {
        return mCreditsTimecode;
    }

    @Override
    @Nonnull
    public Optional<Long> getAutoPlayTimerMs() {
        return mAutoPlayTimerMs;
    }

    @Override
    @Nonnull
    public Optional<ImmutableList<SkipElement>> getSkipElements() {
        return mSkipElements;
    }

    @Override
    @Nonnull
    public Optional<XRayFragmentBase> getXrayMetadata() {
        return mXRayMetadata;
    }

    @Override
    @Nonnull
    public ImmutableList<AuditPing> getAuditPings() {
        // Goes through the getter rather than the field, so a subclass overriding
        // getResponseTitleRendition changes which rendition the pings come from.
        @Nullable final ResponseTitleRendition rendition = getResponseTitleRendition().orNull();
        if (rendition == null) {
            return ImmutableList.of();
        }

        // Fully qualified because the simple name AuditPing is already taken by the urlvending
        // type this method returns; this list holds the wire type from the response.
        @Nullable final ImmutableList<com.amazon.atvplaybackresource.AuditPing> autoPings = rendition.auditPings.orNull();
        if (autoPings == null) {
            return ImmutableList.of();
        }
        // Each wire ping is converted by WireTypeToAuditPing, and conversions that come back null
        // are dropped before toList builds an ImmutableList in the original order; for example,
        // three wire pings with one converting to null give a list of two.
        return FluentIterable.from(autoPings)
                .transform(new ReturnedTitleRenditionTransformer.WireTypeToAuditPing())
                .filter(Predicates.notNull())
                .toList();
    }

    /**
     * Always empty, since the constructor takes no transition timecode events.
     */
    @Override
    @Nonnull
    public List<Event> getTransitionTimecodeEvents() {
        // Not supported in v1
        return Collections.emptyList();
    }

    @Override
    public MultiviewMetadata getMultiviewMetadata() {
        return null;
    }

    @Override
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Override
    @Nonnull
    public ImmutableList<AudioLanguageAsset> getCatalogAudioTracks() {
        return mCatalogAudioTracks;
    }

    @Override
    public Optional<PRSException> getRightsException() {
        return mRightsException;
    }

    @Override
    public boolean isUhd() {
        return mIsUhd;
    }

    @Override
    @Nonnull
    public Optional<CatalogTitleModel> getTitleModel() {
        return mTitleModel;
    }

    @Override
    @Nonnull
    public Optional<ContentRestrictionDataModel> getContentRestrictionDataModel() {
        return mContentRestrictionDataModel;
    }

    @Override
    @Nonnull
    public Optional<ChannelScheduleModel> getChannelSchedule() {
        return mChannelSchedule;
    }

    @Override
    @Nonnull
    public Optional<Bookmark> getCloudBookmark() {
        return mCloudBookmark;
    }

    @Override
    public long getRuntimeMillis() {
        return mRuntimeMillis;
    }

    /**
     * Absent and false are different results here; the constructor stores the Optional exactly as
     * given and does not default it.
     */
    @Override
    @Nonnull
    public Optional<Boolean> isRentalClockStarted() {
        return mIsRentalClockStarted;
    }

    /**
     * Returned as given; an absent value is kept as absent rather than replaced by zero.
     */
    @Override
    @Nonnull
    public Optional<Integer> getRentalTermHoursToPlayback() {
        return mRentalTermHoursToPlayback;
    }

    @Override
    @Nonnull
    public PlaybackRestrictionChallengeDataModel getPlaybackRestrictionChallengeDataModel() {
        return mPlaybackRestrictionChallengeDataModel;
    }

    @Override
    @Nonnull
    public LinearRestrictionChallengeDataModel getLinearRestrictionChallengeDataModel() {
        return mLinearRestrictionChallengeDataModel;
    }

    /**
     * Stored as supplied after the constructor's null check, so an absent tier stays absent.
     */
    @Override
    @Nonnull
    public Optional<String> getBenefitTier() {
        return mBenefitTier;
    }
}
