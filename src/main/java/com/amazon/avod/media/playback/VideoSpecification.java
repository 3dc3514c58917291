/*
 * Holds an immutable description of one playback request: locator, title, audio choices, quality,
 * timing, ad and privacy data, and renderer and codec flags. Instances come only from the nested
 * Builder, whose build method fills in an empty url or title id, passes every Builder value to the
 * private constructor and reads the current SyeConfig singleton. The constructor enforces the
 * required fields, puts empty defaults in place of missing consent data, client parameters and
 * attributes, and derives a unique identifier from the title id and content type. Variants are
 * made by copying an instance into a new Builder, as unrollByAudioTrack and trimToFirstAudioTrack
 * do. Instances are compared with equals or with two looser comparisons that ignore the start
 * time.
 */
package com.amazon.avod.media.playback;

import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.atvplaybackresource.SyeCdn;
import com.amazon.atvplaybackresource.SyeUrlResponse;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.util.SyeConfig;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.ClientPlaybackParametersData;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackExperience;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * An immutable object that encapsulates a movie or trailer and its properties.
 *
 * There are multiple criteria by which the value of this class can be compared.
 * For instance, two instances could be considered different because they have different content,
 * or because they have different media quality, or because they begin from different start times,
 * or some combination of the aforementioned. Always be sure to know which semantics you're looking
 * for when you compare one instance to another, e.g. by reading the javadoc. Functions that are not
 * contractually promised to be inexact or otherwise qualified will behave like the standard Java
 * equality and hashcode functions.
 */
public class VideoSpecification {
    /**
     * Never null after construction. When only a title id was set, build stores an empty string
     * here.
     */
    private final String mUrl;
    /**
     * Never null after construction. When only a url was set, build stores an empty string here.
     * It also forms the prefix of mUniqueIdentifier.
     */
    private final String mTitleId;
    private final String mMimeType;
    /**
     * Required, and the Builder defaults it to TimeSpan.ZERO. It takes part in equals and
     * hashCode, but both equalsIgnoring methods skip it.
     */
    private final TimeSpan mStartTime;
    /**
     * May be null. Unlike the start time, it takes no part in equals, hashCode or toString.
     */
    private final TimeSpan mEncodeTime;
    /**
     * Required, but the no-argument Builder leaves it null. build therefore throws
     * NullPointerException until setAudioFormat has been called with a value.
     */
    private final AudioFormat mAudioFormat;
    /**
     * Required with no Builder default. As with the audio format, a missing quality makes build
     * throw NullPointerException.
     */
    private final MediaQuality mMediaQuality;
    /**
     * Computed once in the constructor from mTitleId and mContentType and never recomputed.
     */
    private final String mUniqueIdentifier;
    @Nullable
    private final String mAudioLanguage;
    private final VideoRegion mVideoRegion;
    /**
     * Assigned before any check, but the constructor's switch on it throws NullPointerException
     * when it is null, so a built instance always has one. The Builder defaults it to Feature.
     */
    private final ContentType mContentType;
    /**
     * The raw Sye response. getSyeUrls unwraps it into a CDN list that is never null, while
     * getSyeResponse and the copying Builder pass the response on unchanged.
     */
    private final SyeUrlResponse mSyeUrls;
    private final SyeUrlSessionData mSyeUrlSessionData;
    private final PlaybackSettings mPlaybackSettings;
    private final String mVCID;
    /**
     * Required. The Builder default is LOOKBACK_UNAVAILABLE, and both the Builder setter and the
     * constructor reject null.
     */
    private final LiveLookbackMetadata mLiveLookbackMetadata;
    private final String mRendererSchemeTypeString;
    private final boolean mIsEmbedded;
    /**
     * Optional, but compared by all three equality methods and included in hashCode.
     */
    @Nullable private final String mPlaybackToken;
    @Nullable private final String mAdIdentifier;
    /**
     * May hold null. getAuditPingUrls returns an empty list in that case, so a copy made through
     * the Builder stores an empty list instead of null.
     */
    @Nullable private final ImmutableList<AuditPing> mAuditPingUrls;
    /**
     * Optional. Only when both instances being compared have one does
     * equalsIgnoringStartTimePreferContentId use it in place of the title id.
     */
    private final String mContentId;
    private final boolean mDoNotUseStoredAssets;
    /**
     * May be null. The equality methods compare it, but hashCode leaves it out.
     */
    @Nullable private final PlaybackEnvelope mPlaybackEnvelope;
    /**
     * The Builder defaults this to true. No comparison or hash uses it.
     */
    private final boolean mShowAds;
    /**
     * Never null: the constructor replaces a null argument with EPrivacyConsentData.EMPTY. A
     * Builder whose consent was never set produces that null argument.
     */
    @Nonnull private final EPrivacyConsentData mEPrivacyConsent;
    /**
     * Additional client parameters for this playback; the heuristic profile is read from here.
     */
    @Nonnull private final ClientPlaybackParameters mClientPlaybackParameters;
    @Nullable private final String mStreamIntent;
    // Packaged together Audio and Video Urls
    @Nullable final AudioVideoUrls mAudioVideoUrls;
    /**
     * The Builder defaults this to true. Like mShowAds, it is neither compared nor hashed.
     */
    private final boolean mSupportDai;
    /**
     * Required. Its membership drives isAutoPlayRequest, isQuickClipRequest, isRapidRecapRequest,
     * shouldDisableHDR, isRendererFallbackSupported and shouldEnableSurfaceBasedSyePlayback. The
     * constructor stores the given reference as is.
     */
    private final List<PlaybackExperience> mPlaybackExperiences;
    /**
     * The source that initiated playback.
     */
    @Nullable
    private final PlaybackLaunchSource mPlaybackLaunchSource;
    private final boolean mLiveDashPlayerEnforced;
    /**
     * Not a Builder field. The constructor derives it from the "heuristicProfile" entry of
     * mClientPlaybackParameters, and it is null when that entry is absent.
     */
    @Nullable private final String mHeuristicProfile;
    private final boolean mDisableTunnelMode;
    @Nonnull
    private final VideoResolution.ResolutionBand mMaxResolution;
    private final boolean mForceAVC;
    /**
     * Never set through the Builder. build always passes SyeConfig.getInstance(), so every
     * instance, copies included, holds whatever the singleton returned at build time.
     */
    private final SyeConfig mSyeConfig;
    /**
     * Required FourCC string. The Builder default is the FourCC of AudioStreamType's default, and
     * setting it to null makes build fail in the constructor's check.
     */
    @Nonnull
    private final String mAudioCodec;
    /*
     Determines if CDN Affinity needs be honored to the originally requested CDN host.
     */
    private final boolean mPreserveCdnAffinity;
    /*
     Flag to prewarm the renderer for this video spec.
     */
    private final boolean mShouldPrewarmRenderer;
    /*
    * Disables the super-resolution upscaler for this video specification if set to true.
    */
    private final boolean mShouldDisableUpscaler;

    /*
     * Forces the specified video quality
    */
    private final String mVideoQuality;

    /*
     * Represents a stream's multi-view type.
     */
    @Nonnull
    private final MultiviewType mMultiviewType;

    /**
     * The audio track id that we want to play by default.
     */
    @Nullable
    private final String mPrimaryAudioTrackId;

    /**
     * Optional. Compared by all three equality methods and hashed.
     */
    private final String mReportingTag;

    /**
     * Never null: a missing value becomes a freshly built default VideoAttributes.
     */
    private final VideoAttributes mAttributes;

    /**
     * Optional. Compared with Objects.equal, so two null durations count as equal.
     */
    private final TimeSpan mDuration;

    /**
     * The audio track ids requested for this playback session.
     */
    @Nonnull
    private final ImmutableList<String> mAudioTrackIds;
    /**
     * Required and empty by default. It is carried through copies but never compared or hashed.
     */
    @Nonnull
    private final ImmutableList<String> mPreferredAudioTrackIds;
    
    /**
     * Audio track id standing for all audio tracks of a fat manifest.
     */
    public static final String FAT_MANIFEST_AUDIO_TRACK_ID = "ALL";

    /**
     * Private, so build is the only caller shown. By this point build has supplied the SyeConfig
     * singleton and turned a missing url or title id into an empty string. Each null check here
     * throws NullPointerException with the argument's name in the message.
     */
    private VideoSpecification(@Nonnull final String url,
                              @Nonnull final String titleId,
                              @Nonnull final String mimeType,
                              @Nullable final String reportingTag,
                              @Nonnull final TimeSpan startTime,
                              @Nullable final TimeSpan encodeTime,
                              @Nonnull final AudioFormat audioFormat,
                              @Nonnull final ImmutableList<String> audioTrackIds,
                              @Nonnull final ImmutableList<String> preferredAudioTrackIds,
                              @Nullable final String primaryAudioTrackId,
                              @Nonnull final MediaQuality quality,
                              @Nullable final VideoAttributes attributes,
                              @Nullable final TimeSpan duration,
                              @Nonnull final ContentType contentType,
                              @Nullable final String audioLanguage,
                              @Nullable final VideoRegion videoRegion,
                              @Nullable final SyeUrlResponse syeUrls,
                              @Nullable final SyeUrlSessionData syeUrlSessionData,
                              @Nullable final PlaybackSettings playbackSettings,
                              @Nullable final String vcid,
                              @Nonnull final LiveLookbackMetadata liveLookbackMetadata,
                              @Nullable final String rendererSchemeTypeString,
                              final boolean isEmbedded,
                              @Nullable final String adIdentifier,
                              @Nullable final String playbackToken,
                              @Nullable final ImmutableList<AuditPing> auditPingUrls,
                              @Nullable final String contentId,
                              final boolean doNotUseStoredAssets,
                              @Nullable final PlaybackEnvelope playbackEnvelope,
                              final boolean showAds,
                              @Nullable final EPrivacyConsentData ePrivacyConsent,
                              @Nullable final ClientPlaybackParameters clientPlaybackParameters,
                              @Nullable final String streamIntent,
                              @Nullable final AudioVideoUrls audioVideoUrls,
                              final boolean supportDai,
                              @Nonnull final List<PlaybackExperience> playbackExperiences,
                              @Nullable final PlaybackLaunchSource playbackLaunchSource,
                              final boolean liveDashPlayerEnforced,
                              final boolean disableTunnelMode,
                              @Nonnull final VideoResolution.ResolutionBand maxResolution,
                              final boolean forceAVC,
                              @Nonnull final SyeConfig syeConfig,
                              @Nonnull final String audioCodec,
                              @Nonnull final MultiviewType multiviewType,
                              final boolean preserveCdnAffinity,
                              final boolean shouldPrewarmRenderer,
                              final boolean disableUpscaler,
                              final String videoQuality) {

        // Preconditions on values that are not allowed to be null
        mContentType = contentType;
        mUrl = Preconditions.checkNotNull(url, "%s must not be null", "url");
        mTitleId = Preconditions.checkNotNull(titleId, "%s must not be null", "titleId");
        mMimeType = Preconditions.checkNotNull(mimeType, "%s must not be null", "mimeType");
        mStartTime = Preconditions.checkNotNull(startTime, "%s must not be null", "startTime");
        mEncodeTime = encodeTime;
        mAudioFormat = Preconditions.checkNotNull(audioFormat, "%s must not be null", "audioFormat");
        mMediaQuality = Preconditions.checkNotNull(quality, "%s must not be null", "quality");
        mAudioTrackIds = Preconditions.checkNotNull(audioTrackIds, "%s must not be null", "audioTrackIds");
        mPreferredAudioTrackIds = Preconditions.checkNotNull(preferredAudioTrackIds, "%s must not be null", "preferredAudioTrackIds");
        // The Builder default is MultiviewType.NONE, and both the setter and this check reject
        // null.
        mMultiviewType = Preconditions.checkNotNull(multiviewType, "multiviewType");

        // Null-safe assignments
        mPrimaryAudioTrackId = primaryAudioTrackId;
        mReportingTag = reportingTag;
        // A missing attributes object becomes a default-built one, which keeps getAttributes and
        // the equality checks free of nulls.
        mAttributes = attributes != null ? attributes : VideoAttributes.newBuilder().build();
        mDuration = duration;

        final String uniqueIdentifierSuffix;
        // Switching on a null content type throws NullPointerException, so this switch doubles as
        // the null check for mContentType. Any type without a case, Feature for one, gets no
        // suffix.
        switch (mContentType) {
            case Trailer:
                uniqueIdentifierSuffix = "-T";
                break;
            case LiveStreaming:
                uniqueIdentifierSuffix = "-L";
                break;
            case External:
                uniqueIdentifierSuffix = "-E";
                break;
            default:
                uniqueIdentifierSuffix = "";
        }

        // For example, title id "B1" with LiveStreaming gives "B1-L", and with Feature gives "B1".
        // A url-only spec has an empty title id, so its identifier is the bare suffix, such as
        // "-E" for External.
        mUniqueIdentifier = String.format(Locale.US, "%s%s", mTitleId, uniqueIdentifierSuffix);

        mAudioLanguage = audioLanguage;
        mVideoRegion = videoRegion;

        mSyeUrls = syeUrls;
        mSyeUrlSessionData = syeUrlSessionData;
        mPlaybackSettings = playbackSettings;

        mVCID = vcid;
        // The argument was already checked by the Builder setter. This second check covers values
        // reaching the constructor by any path.
        mLiveLookbackMetadata = Preconditions.checkNotNull(liveLookbackMetadata, "liveLookbackMetadata");
        mRendererSchemeTypeString = rendererSchemeTypeString;
        mIsEmbedded = isEmbedded;
        mPlaybackToken = playbackToken;
        mContentId = contentId;
        mAdIdentifier = adIdentifier;
        mAuditPingUrls = auditPingUrls;
        mDoNotUseStoredAssets = doNotUseStoredAssets;
        mShowAds = showAds;
        mPlaybackEnvelope = playbackEnvelope;

        // A Builder that never had its consent set passes null here, so its instance ends up with
        // EMPTY.
        mEPrivacyConsent = (ePrivacyConsent == null) ? EPrivacyConsentData.EMPTY : ePrivacyConsent ;
        // With no parameters given, the instance holds the shared empty parameters object from
        // ClientPlaybackParametersData.
        mClientPlaybackParameters = (clientPlaybackParameters == null) ? ClientPlaybackParametersData.Companion.getEMPTY() : clientPlaybackParameters;
        mStreamIntent = streamIntent;
        mAudioVideoUrls = audioVideoUrls;
        mSupportDai = supportDai;
        mPlaybackExperiences = Preconditions.checkNotNull(playbackExperiences, "playbackExperiences");
        mPlaybackLaunchSource = playbackLaunchSource;
        mLiveDashPlayerEnforced = liveDashPlayerEnforced;

        final ClientPlaybackParameters clientParams = mClientPlaybackParameters;
        // Yields the parameters' "heuristicProfile" value, or null when the parameters return null
        // for that key.
        mHeuristicProfile = clientParams.getParam("heuristicProfile") != null ?
            clientParams.getParam("heuristicProfile") : null;
        // Writes the value back under the same key, only when one was found. The parameters object
        // is held by reference, and copies made through the Builder hold the same object.
        if(mHeuristicProfile != null) {
            clientParams.setParam("heuristicProfile", mHeuristicProfile);
        }
        mDisableTunnelMode = disableTunnelMode;

        // The Builder's own setter also rejects null, so this check fails only if a null reaches
        // the constructor another way.
        mMaxResolution = Preconditions.checkNotNull(maxResolution, "maxResolution");
        mForceAVC = forceAVC;
        mSyeConfig = syeConfig;
        // setAudioCodec does not check for null, so this check is where a null codec makes build
        // fail.
        mAudioCodec = Preconditions.checkNotNull(audioCodec, "AudioCodec");
        mPreserveCdnAffinity = preserveCdnAffinity;

        mShouldPrewarmRenderer = shouldPrewarmRenderer;
        mShouldDisableUpscaler = disableUpscaler;

        mVideoQuality = videoQuality;
    }

    /*
     * Getters come first.
     */

    @Nonnull
    public MultiviewType getMultiviewType() {
        return mMultiviewType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitleId() {
        return mTitleId;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * Holds the same immutable list the Builder was given. An empty list means no specific track,
     * and unrollByAudioTrack and trimToFirstAudioTrack both treat it specially.
     */
    @Nonnull
    public ImmutableList<String> getAudioTrackIds() {
        return mAudioTrackIds;
    }

    @Nonnull
    public ImmutableList<String> getPreferredAudioTrackIds() {
        return mPreferredAudioTrackIds;
    }

    @Nullable
    public String getPrimaryAudioTrackId() { return mPrimaryAudioTrackId; }

    @Nullable
    public String getAudioLanguage() {
        return mAudioLanguage;
    }

    /**
     * This refers to the start time for fragment trimming.
     */
    @Nonnull
    public TimeSpan getStartTime() {
        return mStartTime;
    }

    /*
     * This refers to the start time for the presentation timeline.
     */
    @Nullable
    public TimeSpan getEncodeTime() {
        return mEncodeTime;
    }

    public MediaQuality getMediaQuality() {
        return mMediaQuality;
    }

    @Nullable
    public VideoRegion getVideoRegion() {
        return mVideoRegion;
    }

    /**
     * Attributes that tell how to play this video.
     */
    @Nonnull
    public VideoAttributes getAttributes() {
        return mAttributes;
    }

    /**
     * @return true if the content type is a trailer.
     */
    public boolean isTrailer() {
        // Delegates to ContentType.isTrailer. Because it reads mContentType, it cannot disagree
        // with the unique identifier's "-T" suffix.
        return ContentType.isTrailer(mContentType);
    }


    /**
     * @return The string identifying the meaning (purpose) of the URL.
     */
    @Nullable
    public String getReportingTag() {
        return mReportingTag;
    }

    @Nullable
    public TimeSpan getDuration() {
        return mDuration;
    }

    /**
     * @return true if the content type is a live stream.
     */
    public boolean isLiveStream() {
        return ContentType.isLive(mContentType);
    }

    /**
     * @return identifier that uniquely identifies this video specification based on {@link ContentType}.
     */
    public String getUniqueIdentifier() {
        // Returns the identifier the constructor computed once; it is not rebuilt on each call.
        return mUniqueIdentifier;
    }

    /**
     * This could be feature, trailer, live streaming or external content.
     */
    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * @return the list of Sye CDNs, or an empty list if there is none.
     */
    @Nonnull
    public List<SyeCdn> getSyeUrls() {
        // A missing response and a response without a CDN list both give an immutable empty list.
        // Otherwise the response's own list is returned, not a copy.
        if (mSyeUrls == null || mSyeUrls.listOfCdns == null) {
            return Collections.emptyList();
        }

        return mSyeUrls.listOfCdns;
    }

    /**
     * @return the {@link PlaybackSettings}
     */
    @Nullable
    public PlaybackSettings getPlaybackSettings() {
        return mPlaybackSettings;
    }

    @Nullable
    public SyeUrlResponse getSyeResponse() {
        return mSyeUrls;
    }

    @Nullable
    public SyeUrlSessionData getSyeUrlSessionData() {
        return mSyeUrlSessionData;
    }

    /**
     * Convenience method determine if surface based playback is being requested.
     *
     * @return true if surface based playback is enabled, false otherwise.
     */
    public boolean shouldEnableSurfaceBasedSyePlayback() {
        // Evaluated left to right, so the SyeConfig captured at build time is read only when the
        // experiences include Autoplay.
        return isAutoPlayRequest() && mSyeConfig.isSyeLauncherAutoplayEnabled();
    }

    /**
     * @return the vcid for the given source selection request.
     */
    @Nullable
    public String getVCID() {
        return mVCID;
    }

    /**
     * @return The {@link LiveLookbackMetadata} for this source selection.
     */
    @Nonnull
    public LiveLookbackMetadata getLiveLookbackMetadata() {
        return mLiveLookbackMetadata;
    }

    /**
     * @return the renderer scheme type string
     */
    @Nullable
    public String getRendererSchemeTypeString() {
        return mRendererSchemeTypeString;
    }

    /**
     * @return if requested content is embedded
     */
    public boolean isEmbedded() {
        return mIsEmbedded;
    }

    /**
     * @return the Playback Token, if it exists.
     */
    @Nullable
    public String getPlaybackToken() {
        return mPlaybackToken;
    }

    @Nullable
    public String getAdIdentifier() {
        return mAdIdentifier;
    }

    /**
     * @return the audit ping urls, or an empty list if there are none
     */
    @Nonnull
    public ImmutableList<AuditPing> getAuditPingUrls() {
        // A Builder copy stores the returned empty list, so after copying, a null list and an
        // empty list can no longer be told apart.
        if (mAuditPingUrls != null) {
            return mAuditPingUrls;
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * @return a string that identifies the content self-referentially from within the player
     */
    @Nullable
    public String getContentId() {
        return mContentId;
    }

    @Nullable
    public PlaybackEnvelope getPlaybackEnvelope() {
        return mPlaybackEnvelope;
    }

    /**
     * @return Privacy consent data
     */
    @Nonnull
    public EPrivacyConsentData getEPrivacyConsent() {
        return mEPrivacyConsent;
    }

    /**
     * @return client playback parameters.
     */
    @Nonnull
    public ClientPlaybackParameters getClientPlaybackParameters() {
        return mClientPlaybackParameters;
    }

    public boolean doNotUseStoredAssets() {
        return mDoNotUseStoredAssets;
    }

    public boolean shouldShowAds() {
        return mShowAds;
    }

    @Nullable
    public String getStreamIntent() {
        return mStreamIntent;
    }

    @Nullable
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * @return value of {@code supportDai}
     */
    public boolean shouldSupportDai() {
        return mSupportDai;
    }

    /**
     * @return the {@link PlaybackExperience}s that are requested for this specification
     */
    @Nonnull
    public List<PlaybackExperience> getPlaybackExperiences() {
        return mPlaybackExperiences;
    }

    public boolean isRapidRecapRequest() {
        // This and the three checks below test membership in the experiences list. Duplicates in
        // the list do not change any result.
        return mPlaybackExperiences.contains(PlaybackExperience.RapidRecap);
    }

    public boolean isAutoPlayRequest() {
        return mPlaybackExperiences.contains(PlaybackExperience.Autoplay);
    }

    public boolean isQuickClipRequest() {
        return mPlaybackExperiences.contains(PlaybackExperience.QuickClip);
    }

    /**
     * Derived from the experiences list rather than stored in a field of its own, yet it still
     * enters hashCode and every equality check.
     */
    public boolean shouldDisableHDR() {
        return mPlaybackExperiences.contains(PlaybackExperience.DisableHDR);
    }

    public boolean isLiveDashPlayerEnforced() {
        return mLiveDashPlayerEnforced;
    }

    /**
     * @return the source that initiated playback, or null if not known.
     */
    @Nullable
    public PlaybackLaunchSource getPlaybackLaunchSource() {
        return mPlaybackLaunchSource;
    }

    @Nullable
    public String getHeuristicProfile() {
        // Derived in the constructor from the client playback parameters, with no Builder setter
        // of its own.
        return mHeuristicProfile;
    }

    public boolean shouldDisableTunnelMode() {
        return mDisableTunnelMode;
    }

    /**
     * @return the maximum resolution requested by the calling client
     */
    @Nonnull
    public VideoResolution.ResolutionBand getMaxResolution() {
        return mMaxResolution;
    }

    /**
     * @return true if would like to force H264/avc
     */
    public boolean shouldForceAVC() {
        return mForceAVC;
    }

    /**
     * @return Audio codec to request
     */
    @Nonnull
    public String getAudioCodec() {
        return mAudioCodec;
    }

    /**
     * Determine if this instance should retain CDN affinity
     *
     * @return boolean
     */
    public boolean preserveCdnAffinity() {
        return mPreserveCdnAffinity;
    }

    /**
     * Determine if this instance should prewarm the renderer for this video.
     *
     * @return boolean
     */
    public boolean shouldPrewarmRenderer() {
        return mShouldPrewarmRenderer;
    }

    public boolean shouldDisableUpscaler() {
        return mShouldDisableUpscaler;
    }

    /**
     * @return video quality in VideoSpecification
     */
    public String videoQuality() {
        return mVideoQuality;
    }


    /**
     * Converts an instance of {@link VideoSpecification} which holds several audio track ids into multiple instances of
     * {@link VideoSpecification} with just one audio track id each.
     */
    public ImmutableList<VideoSpecification> unrollByAudioTrack() {
        // With no track ids, the result is a one-element list holding this very instance, not a
        // copy.
        if (getAudioTrackIds().size() == 0 ) {
            return ImmutableList.of(this);
        }
        ImmutableList.Builder<VideoSpecification> builder = new ImmutableList.Builder<>();
        // One Builder serves every track. Each build takes the Builder's current values, and
        // ImmutableList.of makes a fresh list each round, so earlier results do not change. For
        // example, ids [a, b] yield two specs with [a] and [b] and all other fields identical.
        Builder specBuilder = VideoSpecification.newBuilder(this);
        for (String audioLang : getAudioTrackIds()) {
            specBuilder.setAudioTrackIds(ImmutableList.of(audioLang));
            builder.add(specBuilder.build());
        }
        return builder.build();
    }

    /**
     * Removes all but the first audio track id.
     */
    public VideoSpecification trimToFirstAudioTrack() {
        // Always builds a new instance, even for zero or one track id. For example, [a, b, c]
        // becomes [a], and [] stays []. The SyeConfig is read again from its singleton in the
        // process.
        return VideoSpecification.newBuilder(this).setAudioTrackIds(
                getAudioTrackIds().size() == 0 ? ImmutableList.of() : ImmutableList.of(getAudioTrackIds().get(0))).build();
    }

    /**
     * Renderer fallback is not supported for autoplay and quick clip requests.
     *
     * @return boolean
     */
    public boolean isRendererFallbackSupported() {
        // Equivalent to negating isAutoPlayRequest() || isQuickClipRequest(), using the same
        // membership tests.
        return !mPlaybackExperiences.contains(PlaybackExperience.Autoplay) && !mPlaybackExperiences.contains(PlaybackExperience.QuickClip);
    }

    /*
     * Object methods come second.
     */
    @Override
    public String toString() {
        // Prints some fields for logging but leaves out the url, tokens, Sye data, consent, client
        // parameters and video quality. Two instances that print alike may therefore still differ
        // under equals.
        return MoreObjects.toStringHelper(getClass())
                .add("titleId", getTitleId())
                .add("contentType", getContentType())
                .add("audioFormat", getAudioFormat())
                .add("audioLanguage", getAudioLanguage())
                .add("audioTrackIds", getAudioTrackIds())
                .add("primaryAudioTrackId", getPrimaryAudioTrackId())
                .add("preferredAudioTrackIds", getPreferredAudioTrackIds())
                .add("quality", getMediaQuality())
                .add("startTime", getStartTime())
                .add("encodeTime", getEncodeTime())
                .add("duration", getDuration())
                .add("doNotUseStoredAssets", doNotUseStoredAssets())
                .add("showAds", shouldShowAds())
                .add("playbackExperiences", getPlaybackExperiences())
                .add("rendererSchemeType", getRendererSchemeTypeString())
                .add("disableTunnelMode", shouldDisableTunnelMode())
                .add("maxResolution", getMaxResolution())
                .add("forceAVC", shouldForceAVC())
                .add("preserveCdnAffinity", preserveCdnAffinity())
                .add("prewarmRenderer", shouldPrewarmRenderer())
                .add("disableUpscaler", shouldDisableUpscaler())
                .toString();
    }

    /**
     * @return true iff an object is a VideoSpecification and it matches this instance in all the way as
     * defined on {@link VideoSpecification}.
     */
    @Override
    public boolean equals(final Object other) {
        // The identity check answers quickly for the same object, and instanceof also returns
        // false for null.
        if (other == this) {
            return true;
        } else if (!(other instanceof VideoSpecification)) {
            return false;
        }
        final VideoSpecification vs = (VideoSpecification) other;
        // Reuses equalsIgnoringStartTime and adds the start time, so audio track ids are compared
        // by containment. This instance equals another whose track ids are all among its own.
        return equalsIgnoringStartTime(vs) && Objects.equal(getStartTime(), vs.getStartTime());
    }

    /**
     * @return a hash code consistent with {@link #equals(Object)}
     */
    @Override
    public int hashCode() {
        // Every value hashed here is also compared by equals with Objects.equal. Audio track ids,
        // the playback envelope, the privacy consent, the embedded flag and the multiview type are
        // compared by equals but not hashed.
        return Objects.hashCode(getTitleId(),
                getMimeType(),
                Boolean.valueOf(isTrailer()),
                getReportingTag(),
                getAudioFormat(),
                getMediaQuality(),
                getStartTime(),
                getUrl(),
                getDuration(),
                getAttributes(),
                Boolean.valueOf(isLiveStream()),
                getVideoRegion(),
                getPlaybackToken(),
                Boolean.valueOf(doNotUseStoredAssets()),
                getHeuristicProfile(),
                Boolean.valueOf(shouldDisableHDR()),
                Boolean.valueOf(shouldDisableTunnelMode()),
                getRendererSchemeTypeString(),
                getMaxResolution(),
                Boolean.valueOf(shouldForceAVC()),
                Boolean.valueOf(preserveCdnAffinity()),
                Boolean.valueOf(shouldPrewarmRenderer()),
                Boolean.valueOf(shouldDisableUpscaler()));
    }

    /**
     * Compares this instance with the argument ignoring the start time, but first resorting to
     * use the optional content id as the source for title id comparison.
     *
     * @return true iff an object is a VideoSpecification and it matches this instance in all other
     * ways, but the start time is ignored.
     */
    public boolean equalsIgnoringStartTimePreferContentId(@Nonnull final VideoSpecification other) {
        boolean result;

        // Content ids decide identity only when both sides have one; if either is null, the title
        // ids are compared instead. For example, content ids "c1" and "c1" match even with title
        // ids "t1" and "t2". If the other content id is null, "t1" against "t2" fails.
        if (mContentId != null && other.getContentId() != null) {
            result = Objects.equal(getContentId(), other.getContentId());
        } else {
            result = Objects.equal(getTitleId(), other.getTitleId());
        }

        // Apart from the identity check above, this is the same field list as
        // equalsIgnoringStartTime, with the same containment rule on audio track ids. Like that
        // method, this one also compares doNotUseStoredAssets.
        return result
               && Objects.equal(getMimeType(), other.getMimeType())
               && Objects.equal(isTrailer(), other.isTrailer())
               && Objects.equal(getReportingTag(), other.getReportingTag())
               && Objects.equal(getAudioFormat(), other.getAudioFormat())
               && getAudioTrackIds().containsAll(other.getAudioTrackIds())
               && Objects.equal(getMediaQuality(), other.getMediaQuality())
               && Objects.equal(getUrl(), other.getUrl())
               && Objects.equal(getDuration(), other.getDuration())
               && Objects.equal(getAttributes(), other.getAttributes())
               && Objects.equal(isLiveStream(), other.isLiveStream())
               && Objects.equal(getVideoRegion(), other.getVideoRegion())
               && Objects.equal(getPlaybackToken(), other.getPlaybackToken())
               && Objects.equal(doNotUseStoredAssets(), other.doNotUseStoredAssets())
               && Objects.equal(getPlaybackEnvelope(), other.getPlaybackEnvelope())
               && Objects.equal(getEPrivacyConsent(), other.getEPrivacyConsent())
               && Objects.equal(isEmbedded(), other.isEmbedded())
               && Objects.equal(getMultiviewType(), other.getMultiviewType())
               && Objects.equal(getHeuristicProfile(), other.getHeuristicProfile())
               && Objects.equal(shouldDisableHDR(), other.shouldDisableHDR())
               && Objects.equal(shouldDisableTunnelMode(), other.shouldDisableTunnelMode())
               && Objects.equal(getRendererSchemeTypeString(), other.getRendererSchemeTypeString())
               && Objects.equal(getMaxResolution(), other.getMaxResolution())
               && Objects.equal(shouldForceAVC(), other.shouldForceAVC())
               && Objects.equal(preserveCdnAffinity(), other.preserveCdnAffinity())
               && Objects.equal(shouldPrewarmRenderer(), other.shouldPrewarmRenderer())
               && Objects.equal(shouldDisableUpscaler(), other.shouldDisableUpscaler());
    }

    /**
     * Compares field by field with Objects.equal, which treats two nulls as equal, except for
     * audio track ids. Those pass when this instance's ids contain all of the other's, so [a, b]
     * matches [a] or [], but [a] does not match [a, b]. Fields absent from the list, such as
     * show-ads, stream intent, Sye data and client parameters, never affect the result.
     */
    public boolean equalsIgnoringStartTime(@Nonnull final VideoSpecification other) {
        return Objects.equal(getTitleId(), other.getTitleId())
               && Objects.equal(getMimeType(), other.getMimeType())
               && Objects.equal(isTrailer(), other.isTrailer())
               && Objects.equal(getReportingTag(), other.getReportingTag())
               && Objects.equal(getAudioFormat(), other.getAudioFormat())
               && getAudioTrackIds().containsAll(other.getAudioTrackIds())
               && Objects.equal(getMediaQuality(), other.getMediaQuality())
               && Objects.equal(getUrl(), other.getUrl())
               && Objects.equal(getDuration(), other.getDuration())
               && Objects.equal(getAttributes(), other.getAttributes())
               && Objects.equal(isLiveStream(), other.isLiveStream())
               && Objects.equal(getVideoRegion(), other.getVideoRegion())
               && Objects.equal(getPlaybackToken(), other.getPlaybackToken())
               && Objects.equal(doNotUseStoredAssets(), other.doNotUseStoredAssets())
               && Objects.equal(getPlaybackEnvelope(), other.getPlaybackEnvelope())
               && Objects.equal(getEPrivacyConsent(), other.getEPrivacyConsent())
               && Objects.equal(isEmbedded(), other.isEmbedded())
               && Objects.equal(getMultiviewType(), other.getMultiviewType())
               && Objects.equal(getHeuristicProfile(), other.getHeuristicProfile())
               && Objects.equal(shouldDisableHDR(), other.shouldDisableHDR())
               && Objects.equal(shouldDisableTunnelMode(), other.shouldDisableTunnelMode())
               && Objects.equal(getRendererSchemeTypeString(), other.getRendererSchemeTypeString())
               && Objects.equal(getMaxResolution(), other.getMaxResolution())
               && Objects.equal(shouldForceAVC(), other.shouldForceAVC())
               && Objects.equal(preserveCdnAffinity(), other.preserveCdnAffinity())
               && Objects.equal(shouldPrewarmRenderer(), other.shouldPrewarmRenderer())
               && Objects.equal(shouldDisableUpscaler(), other.shouldDisableUpscaler());
    }

    /*
     * Builder-related static and nested classes come third.
     */

    public static Builder newBuilder() {
        // Starts from the defaults set in the private Builder constructor. A url or a title id
        // must be set before build.
        return new Builder();
    }

    public static Builder newBuilder(@Nonnull final VideoSpecification spec) {
        // Prefills every Builder field from the given instance; see the copying Builder
        // constructor for how values carry over.
        return new Builder(spec);
    }

    /**
     * A {@link VideoSpecification} builder that can be initialized directly or by copying an
     * existing instance of {@link VideoSpecification}.
     */
    public static final class Builder {

        /**
         * Null until set. build requires this field or mTitleId, replaces whichever is still null
         * with an empty string, and keeps that string for later builds.
         */
        private String mUrl;
        private String mTitleId;
        private String mMimeType;
        private String mReportingTag;
        private TimeSpan mStartTime;
        private TimeSpan mEncodeTime;
        /**
         * No default. build fails with NullPointerException while this is still null.
         */
        private AudioFormat mAudioFormat;
        /**
         * Starts as an empty list. Its setter rejects null right away, not only at build.
         */
        private ImmutableList<String> mAudioTrackIds;
        private ImmutableList<String> mPreferredAudioTrackIds;
        private String mPrimaryAudioTrackId;
        /**
         * No default. Like the audio format, it must be set before build.
         */
        private MediaQuality mMediaQuality;
        /**
         * May stay null; the built instance then holds a default-built VideoAttributes.
         */
        private VideoAttributes mAttributes;
        private TimeSpan mDuration;
        private String mAudioLanguage;
        private ContentType mContentType;
        private SyeUrlResponse mSyeUrls;
        private SyeUrlSessionData mSyeUrlSessionData;
        private VideoRegion mVideoRegion;
        private String mVCID;
        private LiveLookbackMetadata mLiveLookbackMetadata;
        private String mRendererSchemeTypeString;
        private boolean mIsEmbedded;
        @Nullable private String mAdIdentifier;
        @Nullable private String mPlaybackToken;
        @Nullable private PlaybackSettings mPlaybackSettings;
        @Nullable private ImmutableList<AuditPing> mAuditPingUrls;
        @Nullable private String mContentId;
        private boolean mDoNotUseStoredAssets;
        @Nullable private PlaybackEnvelope mPlaybackEnvelope;
        private boolean mShowAds;
        /**
         * Null until set, and the built instance turns null into EPrivacyConsentData.EMPTY. The
         * setter itself does not accept null.
         */
        @Nullable private EPrivacyConsentData mEPrivacyConsent;
        /**
         * Null until set, and the built instance turns null into the shared empty parameters. The
         * setter itself does not accept null.
         */
        @Nullable private ClientPlaybackParameters mClientPlaybackParameters;
        @Nullable private String mStreamIntent;
        @Nullable private AudioVideoUrls mAudioVideoUrls;
        private boolean mSupportDai;
        /**
         * Starts as an immutable empty list, so by default no experience-based check is true.
         */
        private List<PlaybackExperience> mPlaybackExperiences;
        /**
         * The source that initiated playback.
         */
        @Nullable
        private PlaybackLaunchSource mPlaybackLaunchSource;
        private boolean mLiveDashPlayerEnforced;
        private boolean mDisableTunnelMode;
        private VideoResolution.ResolutionBand mMaxResolution;
        private boolean mForceAVC;
        /**
         * Not checked by its setter. A null here surfaces only when build reaches the
         * constructor's check.
         */
        private String mAudioCodec;
        private MultiviewType mMultiviewType;
        private boolean mPreserveCdnAffinity;
        private boolean mPrewarmRenderer;
        private boolean mShouldDisableUpscaler;
        private String mVideoQuality;

        /**
         * Reachable only through newBuilder(). It sets the defaults below; url and title id stay
         * null, and audio format and media quality are never assigned, so all four must be set
         * before build succeeds.
         */
        private Builder() {
            mUrl = null;
            mTitleId = null;
            mMimeType = "video/aiv-asin";
            mContentType = ContentType.Feature;
            mStartTime = TimeSpan.ZERO;
            mAudioLanguage = null;
            mAudioTrackIds = ImmutableList.of();
            mPreferredAudioTrackIds = ImmutableList.of();
            mVCID = null;
            mLiveLookbackMetadata = LiveLookbackMetadata.LOOKBACK_UNAVAILABLE;
            mRendererSchemeTypeString = null;
            mIsEmbedded = false;
            mShowAds = true;
            mStreamIntent = null;
            mAudioVideoUrls = null;
            mPlaybackLaunchSource = PlaybackLaunchSource.DEFAULT;
            mSupportDai = true;
            mPlaybackExperiences = Collections.emptyList();
            mLiveDashPlayerEnforced = false;
            mDisableTunnelMode = false;
            mMaxResolution = VideoResolution.ResolutionBand.UNKNOWN;
            mForceAVC = false;
            // The default codec is the FourCC of AudioStreamType's default stream type.
            mAudioCodec = AudioStreamType.Companion.getDEFAULT().getFourCC();
            mMultiviewType = MultiviewType.NONE;
            mPreserveCdnAffinity = false;
            mPrewarmRenderer = false;
            mShouldDisableUpscaler = false;
            mVideoQuality = null;
        }

        /**
         * Public, so new Builder(spec) works as well as newBuilder(spec). Values are read through
         * getters, so the copy sees normalised values: null audit ping urls become an empty list,
         * and consent, client parameters and attributes are never null. The client parameters
         * object itself is passed by reference.
         */
        public Builder(@Nonnull final VideoSpecification copyFrom) {
            setUrl(copyFrom.getUrl());
            setTitleId(copyFrom.getTitleId());
            setMimeType(copyFrom.getMimeType());
            setReportingTag(copyFrom.getReportingTag());
            setStartTime(copyFrom.getStartTime());
            setEncodeTime(copyFrom.getEncodeTime());
            setAudioFormat(copyFrom.getAudioFormat());
            setAudioTrackIds(copyFrom.getAudioTrackIds());
            setPreferredAudioTrackIds(copyFrom.getPreferredAudioTrackIds());
            setPrimaryAudioTrackId(copyFrom.getPrimaryAudioTrackId());
            setMediaQuality(copyFrom.getMediaQuality());
            setAttributes(copyFrom.getAttributes());
            setDuration(copyFrom.getDuration());
            setContentType(copyFrom.getContentType());
            setAudioLanguage(copyFrom.getAudioLanguage());
            setVideoRegion(copyFrom.getVideoRegion());
            setLiveLookbackMetadata(copyFrom.getLiveLookbackMetadata());
            setRendererSchemeType(copyFrom.getRendererSchemeTypeString());
            isEmbedded(copyFrom.isEmbedded());
            setPlaybackToken(copyFrom.getPlaybackToken());
            setAdIdentifier(copyFrom.getAdIdentifier());
            setContentId(copyFrom.getContentId());
            // Copies the raw Sye response, not the CDN list that getSyeUrls unwraps.
            setSyeUrls(copyFrom.getSyeResponse());
            setSyeUrlSessionData(copyFrom.getSyeUrlSessionData());
            setPlaybackSettings(copyFrom.getPlaybackSettings());
            setVCID(copyFrom.getVCID());
            setDoNotUseStoredAssets(copyFrom.doNotUseStoredAssets());
            setPlaybackEnvelope(copyFrom.getPlaybackEnvelope());
            setShowAds(copyFrom.shouldShowAds());
            setEPrivacyConsent(copyFrom.getEPrivacyConsent());
            // Passes the same parameters object the source instance holds. The constructor may
            // write the heuristic profile into that shared object again.
            setClientPlaybackParameters(copyFrom.getClientPlaybackParameters());
            setStreamIntent(copyFrom.getStreamIntent());
            setAudioVideoUrls(copyFrom.getAudioVideoUrls());
            setSupportDai(copyFrom.shouldSupportDai());
            setPlaybackExperiences(copyFrom.getPlaybackExperiences());
            // The getter turns a null list into an empty one, so this setter never receives null
            // during a copy.
            setAuditPingUrls(copyFrom.getAuditPingUrls());
            setPlaybackLaunchSource(copyFrom.getPlaybackLaunchSource());
            setLiveDashPlayerEnforced(copyFrom.isLiveDashPlayerEnforced());
            setDisableTunnelMode(copyFrom.shouldDisableTunnelMode());
            setMaxResolution(copyFrom.getMaxResolution());
            setForceAVC(copyFrom.shouldForceAVC());
            setAudioCodec(copyFrom.getAudioCodec());
            setMultiviewType(copyFrom.getMultiviewType());
            setPreserveCdnAffinity(copyFrom.preserveCdnAffinity());
            setPrewarmRenderer(copyFrom.shouldPrewarmRenderer());
            setDisableUpscaler(copyFrom.shouldDisableUpscaler());
            setVideoQuality(copyFrom.videoQuality());
        }

        public Builder setUrl(final String url) {
            mUrl = url;
            return this;
        }

        public Builder setTitleId(final String titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setMimeType(final String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /**
         * Accepts null, but a null content type makes build throw NullPointerException at the
         * constructor's switch.
         */
        public Builder setContentType(final ContentType contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setReportingTag(final String reportingTag) {
            mReportingTag = reportingTag;
            return this;
        }

        /**
         * No check here. A null start time is rejected by the constructor when build runs.
         */
        public Builder setStartTime(final TimeSpan startTime) {
            mStartTime = startTime;
            return this;
        }

        public Builder setEncodeTime(@Nullable final TimeSpan encodeTime) {
            mEncodeTime = encodeTime;
            return this;
        }

        /**
         * No check here. A null audio format is rejected by the constructor when build runs.
         */
        public Builder setAudioFormat(final AudioFormat audioFormat) {
            mAudioFormat = audioFormat;
            return this;
        }

        @Nonnull
        public Builder setAudioTrackIds(@Nonnull final ImmutableList<String> audioTrackIds) {
            // Rejects null at once, unlike most setters, which defer their checks to build.
            mAudioTrackIds = Preconditions.checkNotNull(audioTrackIds);
            return this;
        }

        @Nonnull
        public Builder setPreferredAudioTrackIds(@Nonnull final ImmutableList<String> preferredAudioTrackIds) {
            mPreferredAudioTrackIds = Preconditions.checkNotNull(preferredAudioTrackIds);
            return this;
        }

        @Nonnull
        public Builder setPrimaryAudioTrackId(@Nullable final String primaryAudioTrackId) {
            mPrimaryAudioTrackId = primaryAudioTrackId;
            return this;
        }

        public Builder setMediaQuality(final MediaQuality mediaQuality) {
            mMediaQuality = mediaQuality;
            return this;
        }

        /**
         * Accepts null, and the built instance then gets a default-built VideoAttributes.
         */
        public Builder setAttributes(final VideoAttributes attributes) {
            mAttributes = attributes;
            return this;
        }

        public Builder setDuration(final TimeSpan duration) {
            mDuration = duration;
            return this;
        }

        public Builder setAudioLanguage(@Nullable final String audioLanguage) {
            mAudioLanguage = audioLanguage;
            return this;
        }

        public Builder setSyeUrls(@Nullable final SyeUrlResponse syeUrlResponse) {
            mSyeUrls = syeUrlResponse;
            return this;
        }

        public Builder setSyeUrlSessionData(@Nullable final SyeUrlSessionData syeUrlSessionData) {
            mSyeUrlSessionData = syeUrlSessionData;
            return this;
        }

        public Builder setPlaybackSettings(@Nullable final PlaybackSettings playbackSettings) {
            mPlaybackSettings = playbackSettings;
            return this;
        }

        public Builder setVideoRegion(@Nullable final VideoRegion videoRegion) {
            mVideoRegion = videoRegion;
            return this;
        }

        public Builder setAdIdentifier(@Nullable final String identifier) {
            mAdIdentifier = identifier;
            return this;
        }

        /**
         * Accepts null, and getAuditPingUrls on the built instance then returns an empty list.
         */
        public Builder setAuditPingUrls(@Nullable final ImmutableList<AuditPing> auditPingUrls) {
            mAuditPingUrls = auditPingUrls;
            return this;
        }

        public Builder setVCID(final String vcid) {
            mVCID = vcid;
            return this;
        }

        public Builder setLiveLookbackMetadata(@Nonnull final LiveLookbackMetadata liveLookbackMetadata) {
            // Rejects null here, and the constructor checks again on build.
            mLiveLookbackMetadata = Preconditions.checkNotNull(liveLookbackMetadata, "liveLookbackMetadata");
            return this;
        }

        public Builder setRendererSchemeType(@Nullable final String rendererSchemeTypeString) {
            mRendererSchemeTypeString = rendererSchemeTypeString;
            return this;
        }

        public Builder isEmbedded(final boolean isEmbedded) {
            mIsEmbedded = isEmbedded;
            return this;
        }

        public Builder setPlaybackToken(@Nullable final String playbackToken) {
            mPlaybackToken = playbackToken;
            return this;
        }

        /**
         * @param contentId
         *            an identifier that identifies content within the {@link VideoSpecification}
         * @return an updated Builder instance
         */
        @Nonnull
        public Builder setContentId(@Nullable final String contentId) {
            mContentId = contentId;
            return this;
        }
        /**
         * @return this Builder instance
         */
        @Nonnull
        public Builder setDoNotUseStoredAssets(final boolean doNotUseStoredAssets) {
            mDoNotUseStoredAssets = doNotUseStoredAssets;
            return this;
        }

        /**
         * @return this Builder instance
         */
        @Nonnull
        public Builder setPlaybackEnvelope(@Nullable final PlaybackEnvelope playbackEnvelope) {
            mPlaybackEnvelope = playbackEnvelope;
            return this;
        }

        @Nonnull
        public Builder setShowAds(final boolean showAds) {
            mShowAds = showAds;
            return this;
        }

        /**
         * @return this Builder instance
         */
        @Nonnull
        public Builder setEPrivacyConsent(@Nonnull final EPrivacyConsentData ePrivacyConsent) {
            // Rejects null, so the only way to reach EPrivacyConsentData.EMPTY through the Builder
            // is to never call this method.
            mEPrivacyConsent = Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
            return this;
        }

        /**
         * @return this Builder instance
         */
        @Nonnull
        public Builder setClientPlaybackParameters(@Nonnull final ClientPlaybackParameters clientPlaybackParameters) {
            // Rejects null, so a Builder gets the empty parameters only when this method is never
            // called.
            mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
            return this;
        }

        /**
         * @param streamIntent Stream intent
         * @return this {@link Builder}
         */
        @Nonnull
        public Builder setStreamIntent(@Nullable final String streamIntent) {
            mStreamIntent = streamIntent;
            return this;
        }

        public Builder setAudioVideoUrls(@Nullable final AudioVideoUrls audioVideoUrls) {
            mAudioVideoUrls = audioVideoUrls;
            return this;
        }

        public Builder setSupportDai(final boolean supportDai) {
            mSupportDai = supportDai;
            return this;
        }

        public Builder setPlaybackExperiences(@Nonnull final List<PlaybackExperience> playbackExperiences) {
            // Rejects null and stores the given list reference, which the built instance keeps
            // without copying.
            mPlaybackExperiences = Preconditions.checkNotNull(playbackExperiences, "playbackExperiences");
            return this;
        }

        /**
         * @param playbackLaunchSource The source that initiated playback.
         */
        public Builder setPlaybackLaunchSource(@Nullable final PlaybackLaunchSource playbackLaunchSource) {
            mPlaybackLaunchSource = playbackLaunchSource;
            return this;
        }

        public Builder setLiveDashPlayerEnforced(final boolean liveDashPlayerEnforced) {
            mLiveDashPlayerEnforced = liveDashPlayerEnforced;
            return this;
        }

        public Builder setDisableTunnelMode(final boolean disableTunnelMode) {
            mDisableTunnelMode = disableTunnelMode;
            return this;
        }

        /**
         * @param maxResolution the maximum resolution requested by the calling client
         */
        public Builder setMaxResolution(@Nonnull final VideoResolution.ResolutionBand maxResolution) {
            // Rejects null, so the UNKNOWN default can only be replaced by another band.
            mMaxResolution = Preconditions.checkNotNull(maxResolution, "maxResolution");
            return this;
        }

        /**
         * @param forceAVC force video codec to avc
         */
        public Builder setForceAVC(final boolean forceAVC) {
            mForceAVC = forceAVC;
            return this;
        }

        /**
         * @param audioCodec Four Character Code (FourCC) of the audio codec to request
         */
        public Builder setAudioCodec(@Nonnull final String audioCodec) {
            // Accepts null without complaint. The failure comes later, from the constructor's
            // check on build.
            mAudioCodec = audioCodec;
            return this;
        }

        /**
         * @param multiviewType The stream's multi-view type. By default, a stream has none (mono-view)
         */
        public Builder setMultiviewType(@Nonnull final MultiviewType multiviewType) {
            mMultiviewType = Preconditions.checkNotNull(multiviewType, "multiviewType");
            return this;
        }

        public Builder setPreserveCdnAffinity(final boolean preserveCdnAffinity) {
            mPreserveCdnAffinity = preserveCdnAffinity;
            return this;
        }

        public Builder setPrewarmRenderer(final boolean prewarmRenderer) {
            mPrewarmRenderer = prewarmRenderer;
            return this;
        }

        public Builder setDisableUpscaler(final boolean disableUpscaler) {
            mShouldDisableUpscaler = disableUpscaler;
            return this;
        }

        public Builder setVideoQuality(final String videoQuality) {
            mVideoQuality = videoQuality;
            return this;
        }

        /**
         * Can be called repeatedly. Each call constructs a new instance from the current values,
         * which unrollByAudioTrack relies on.
         */
        public VideoSpecification build() {
            // At least one of url and title id is required; the missing one becomes empty
            Preconditions.checkArgument(mUrl != null || mTitleId != null);
            // For example, a title id with a null url gives url "". A url with a null title id
            // gives title id "". When both are set, neither changes. The empty string is written
            // back into the Builder, so later builds reuse it.
            if (mUrl == null) {
                mUrl = "";
            } else if (mTitleId == null) {
                mTitleId = "";
            }

            // The SyeConfig is fetched from its singleton at this point, so each build, copies
            // included, captures whatever the singleton returns at that moment.
            return new VideoSpecification(mUrl,
                    mTitleId,
                    mMimeType,
                    mReportingTag,
                    mStartTime,
                    mEncodeTime,
                    mAudioFormat,
                    mAudioTrackIds,
                    mPreferredAudioTrackIds,
                    mPrimaryAudioTrackId,
                    mMediaQuality,
                    mAttributes,
                    mDuration,
                    mContentType,
                    mAudioLanguage,
                    mVideoRegion,
                    mSyeUrls,
                    mSyeUrlSessionData,
                    mPlaybackSettings,
                    mVCID,
                    mLiveLookbackMetadata,
                    mRendererSchemeTypeString,
                    mIsEmbedded,
                    mAdIdentifier,
                    mPlaybackToken,
                    mAuditPingUrls,
                    mContentId,
                    mDoNotUseStoredAssets,
                    mPlaybackEnvelope,
                    mShowAds,
                    mEPrivacyConsent,
                    mClientPlaybackParameters,
                    mStreamIntent,
                    mAudioVideoUrls,
                    mSupportDai,
                    mPlaybackExperiences,
                    mPlaybackLaunchSource,
                    mLiveDashPlayerEnforced,
                    mDisableTunnelMode,
                    mMaxResolution,
                    mForceAVC,
                    SyeConfig.getInstance(),
                    mAudioCodec,
                    mMultiviewType,
                    mPreserveCdnAffinity,
                    mPrewarmRenderer,
                    mShouldDisableUpscaler,
                    mVideoQuality);
        }

    }
}
