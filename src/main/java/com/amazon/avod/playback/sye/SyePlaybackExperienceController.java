/*
 * Adapts the app's playback-control interface onto an ISyePlayer for live streams. Quality and
 * resolution requests go into a SyeVideoResolutionCap, whose combined maximum height is pushed to
 * the player as VideoPreferences. Audio changes read the player's current AudioPreferences, edit
 * them and write them back. Current language and format come from AudioTracksHolder, positions
 * from SyeTimelineHolder, and CDN domain and live timing from SyeDomainSelector. Many interface
 * operations are empty, return fixed or absent values, or throw UnsupportedOperationException. The
 * mutable state is the video region, a remembered play-start position and the IVA objects, and
 * configureIvaWebView must run before initializeIVAWebView or the listener is told FAILED.
 */
package com.amazon.avod.playback.sye;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.playback.iva.IVAClientRequestHandler;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.media.playback.util.VideoRegionBuilder;
import com.amazon.avod.media.playback.util.VideoRegionRules;
import com.amazon.avod.playback.LiveEventInfo;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatus;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatusListener;
import com.amazon.avod.playback.session.iva.simid.message.Dimensions;
import com.amazon.avod.playback.subtitles.SubtitlesListener;
import com.amazon.avod.playback.sye.domain.SyeDomainHolder;
import com.amazon.avod.playback.sye.domain.SyeDomainSelector;
import com.amazon.avod.playback.sye.listeners.AudioTracksHolder;
import com.amazon.avod.playback.sye.listeners.SyeTimelineHolder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.AudioCodec;
import com.amazon.sye.AudioPreferences;
import com.amazon.sye.AudioTrack;
import com.amazon.sye.PlayerState;
import com.amazon.sye.VideoPreferences;
import com.amazon.sye.VideoStreamInfo;
import com.amazon.sye.player.ISyePlayer;
import com.amazon.sye.player.closedCaptions.SyeClosedCaptionView;
import com.amazon.video.sdk.player.PlayerIVAWebViewProvider;
import com.amazon.video.sdk.player.iva.IVAConfig;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link PlaybackExperienceController} backed by an {@link ISyePlayer}.
 */
public class SyePlaybackExperienceController implements PlaybackExperienceController {

    /**
     * Zero-sized region reported by getVideoRegion until setVideoRegion has stream dimensions and
     * views to lay out against.
     */
    private static final VideoRegion DEFAULT_VIDEO_REGION = new VideoRegion(0, 0, 0, 0);

    /**
     * Only handed back by getTimeShiftPolicy; nothing else in this class consults it.
     */
    private final TimeShiftPolicy mTimeShiftPolicy;

    @Nonnull
    private final ISyePlayer mPlayer;

    @Nonnull
    private final AloysiusReporterHolder mAloysiusReporterHolder;
    @Nonnull
    private final AudioTracksHolder mAudioTracksHolder;
    @Nonnull
    private final SyeViewHolder mViewHolder;
    @Nonnull
    private final SyeTimelineHolder mTimelineHolder;
    @Nonnull
    private final SyeConfig mSyeConfig;

    @Nonnull
    private final MediaCodecDeviceCapabilityDetector mMediaCodecDeviceCapabilityDetector;

    /**
     * Holds both the preferred media quality and the display resolution band; each change method
     * updates one input and then pushes the height the cap derives from both.
     */
    @Nonnull
    private final SyeVideoResolutionCap mVideoResolutionCap;

    /**
     * Supplies the error event reporter that initializeIVAWebView attaches to the newly built IVA
     * handler.
     */
    private final PlaybackMediaEventReporters mMediaEventReporters;

    /**
     * Gives the current Sye domain for live event timing and switches domains during manual CDN
     * failover.
     */
    private final SyeDomainSelector mSyeDomainSelector;
    /**
     * Written only by setVideoRegion, and only after views and stream dimensions are available;
     * otherwise the last region stays.
     */
    private VideoRegion mVideoRegion = DEFAULT_VIDEO_REGION;
    /**
     * Null until the first getLiveEventInfo call, which fixes it once; later calls reuse it, so
     * the reported play-start position stays the same for this controller's lifetime.
     */
    private Long mPlayStartPositionUTCMillis = null;
    // IVA related instances
    @Nullable
    private AdClipSimidCreativeJSHandler mAdClipSimidCreativeJSHandler;
    /**
     * Set by configureIvaWebView; initializeIVAWebView reports FAILED while this or the WebView
     * provider is still null.
     */
    @Nullable
    private IVAClientRequestHandler mIvaRequestHandler;
    /**
     * Wraps the IVAConfig's provider so the WebView is looked up only when initializeIVAWebView
     * asks for it.
     */
    @Nullable
    private PlayerIVAWebViewProvider mWebViewProvider;
    /**
     * Dimensions used to initialize the IVA WebView.
     */
    private Dimensions mWebViewDimensions = new Dimensions(0L, 0L, 0L, 0L);

    /**
     * Builds the resolution cap from the same SyeConfig and delegates to the full constructor.
     */
    SyePlaybackExperienceController(@Nonnull final ISyePlayer player,
                                    @Nonnull final AloysiusReporterHolder aloysiusReporterHolder,
                                    @Nonnull final MediaCodecDeviceCapabilityDetector mediaCodecDeviceCapabilityDetector,
                                    @Nonnull final AudioTracksHolder audioTracksHolder,
                                    @Nonnull final SyeViewHolder viewHolder,
                                    @Nonnull final SyeTimelineHolder timelineHolder,
                                    @Nonnull final TimeShiftPolicy timeShiftPolicy,
                                    @Nonnull final SyeConfig syeConfig,
                                    @Nonnull final PlaybackMediaEventReporters mediaEventReporters,
                                    @Nonnull final SyeDomainSelector syeDomainSelector) {
        this(player, aloysiusReporterHolder, mediaCodecDeviceCapabilityDetector, audioTracksHolder, viewHolder, timelineHolder, timeShiftPolicy, syeConfig, new SyeVideoResolutionCap(syeConfig), mediaEventReporters, syeDomainSelector);
    }

    /**
     * Every argument except mediaEventReporters is null-checked, so a null fails here with a
     * NullPointerException naming that argument.
     */
    SyePlaybackExperienceController(@Nonnull final ISyePlayer player,
                                    @Nonnull final AloysiusReporterHolder aloysiusReporterHolder,
                                    @Nonnull final MediaCodecDeviceCapabilityDetector mediaCodecDeviceCapabilityDetector,
                                    @Nonnull final AudioTracksHolder audioTracksHolder,
                                    @Nonnull final SyeViewHolder viewHolder,
                                    @Nonnull final SyeTimelineHolder timelineHolder,
                                    @Nonnull final TimeShiftPolicy timeShiftPolicy,
                                    @Nonnull final SyeConfig syeConfig,
                                    @Nonnull final SyeVideoResolutionCap videoResolutionCap,
                                    @Nonnull final PlaybackMediaEventReporters mediaEventReporters,
                                    @Nonnull final SyeDomainSelector syeDomainSelector) {
        this.mPlayer = Preconditions.checkNotNull(player, "player");
        this.mAloysiusReporterHolder = Preconditions.checkNotNull(aloysiusReporterHolder, "aloysiusReporterHolder");
        this.mAudioTracksHolder = Preconditions.checkNotNull(audioTracksHolder, "audioTracksHolder");
        this.mViewHolder = Preconditions.checkNotNull(viewHolder, "viewHolder");
        this.mTimelineHolder = Preconditions.checkNotNull(timelineHolder, "timelineHolder");
        this.mTimeShiftPolicy = Preconditions.checkNotNull(timeShiftPolicy, "timeShiftPolicy");
        this.mSyeConfig = Preconditions.checkNotNull(syeConfig, "syeConfig");
        this.mMediaCodecDeviceCapabilityDetector = Preconditions.checkNotNull(mediaCodecDeviceCapabilityDetector, "mediaCodecDeviceCapabilityDetector");
        this.mVideoResolutionCap = Preconditions.checkNotNull(videoResolutionCap,"videoResolutionCap");
        this.mMediaEventReporters = mediaEventReporters;
        this.mSyeDomainSelector = Preconditions.checkNotNull(syeDomainSelector, "syeDomainSelector");
    }

    @Override
    public void changeMediaQuality(@Nonnull final MediaQuality mediaQuality) {
        // Only the quality input of the cap changes; the display band stored by
        // changeMaxResolution still takes part in the height read below.
        mVideoResolutionCap.setPreferredMediaQuality(mediaQuality);

        int maxHeight = mVideoResolutionCap.getMaxResolutionHeight();

        // A new VideoPreferences object is built and only its max height is set, instead of
        // editing the player's current preferences.
        final VideoPreferences videoPreferences = new VideoPreferences();
        videoPreferences.setMaxHeight(maxHeight);

        mPlayer.setVideoPreferences(videoPreferences);
        PlayerDLog.logf(
            "SyePlaybackExperienceController#changeMediaQuality setMaxHeight to %s", maxHeight);
    }

    @Override
    public void changeMaxResolution(@Nonnull final VideoResolution.ResolutionBand resolutionBand) {
        // UNKNOWN returns before the cap is touched, so the band stored by an earlier call stays
        // in effect and no preferences are sent.
        if(resolutionBand == VideoResolution.ResolutionBand.UNKNOWN) {
            PlayerDLog.warnf("SyePlaybackExperienceController#changeMaxResolution no-op for %s resolution", resolutionBand);
            return;
        }

        mVideoResolutionCap.setDisplayResolution(resolutionBand);

        int maxHeight = mVideoResolutionCap.getMaxResolutionHeight();

        final VideoPreferences videoPreferences = new VideoPreferences();
        videoPreferences.setMaxHeight(maxHeight);

        mPlayer.setVideoPreferences(videoPreferences);
        PlayerDLog.logf(
            "SyePlaybackExperienceController#changeMaxResolution setMaxHeight to %s", maxHeight);
    }

    @Override
    public void changeAudio(
            @Nullable final String audioTrackId,
            @Nullable final AudioFormat audioFormat,
            @Nullable final String audioTrackName,
            @Nonnull final String audioQualityLevelId,
            final boolean isLiveTrack) {
        // Both null fails with IllegalArgumentException before the player is touched.
        Preconditions.checkArgument(audioTrackId != null || audioFormat != null,
                "audioTrackId or audioFormat must be non-null.");

        // A non-live request is only logged; the change below still goes ahead.
        if (!isLiveTrack) {
            PlayerDLog.warnf("SyePlaybackExperienceController: Audio track change requested" +
                    " to Sye player for non-live stream");
        }

        // Comparing with the holder's current values leaves an unchanged field alone; for example
        // id "en" while the current language is "en" gives false, so no language is set.
        boolean languageChange = audioTrackId != null &&
                !audioTrackId.equals(mAudioTracksHolder.getCurrentAudioLanguage());
        boolean formatChange = audioFormat != null &&
                !audioFormat.equals(mAudioTracksHolder.getCurrentAudioFormat());

        // The player's own preference object is edited, so fields not changed below keep their
        // current values when it is written back.
        final AudioPreferences audioPrefs = mPlayer.getAudioPreferences();
        if (languageChange) {
            PlayerDLog.logf("SyePlaybackExperienceController: Changing audio track to %s", audioTrackId);
            audioPrefs.setLanguage(audioTrackId);
        }
        if (formatChange) {
            PlayerDLog.logf("SyePlaybackExperienceController: Changing audio format to %s", audioFormat);
            // If audioFormat changes, it must be set even if the language is unchanged
            final AudioCodec audioCodec = AudioCodecKt.toSyeAudioCodec(audioFormat);
            // A format that maps to kUndefined sets no codec, so the request then applies only a
            // language change, if any.
            if (!AudioCodec.kUndefined.equals(audioCodec)) {
                audioPrefs.setCodec(audioCodec);
            }
        }

        // The current preferences are modified in place, so a value that was not changed stays as it was.
        mPlayer.setAudioPreferences(audioPrefs);
    }

    @Override
    public void restart(@Nonnull final PlaybackRestartEvent event) {
        // Always throws; restarts for this player are never driven from outside.
        throw new UnsupportedOperationException("External restart is not supported for sye player");
    }

    @Override
    public void manuallyTriggerFailover(@Nonnull final FailoverType failoverType, @Nullable final FailoverMode failoverMode) {
        // Any type other than CDN throws before the domain selector is touched.
        if (failoverType != FailoverType.CDN) {
            throw new UnsupportedOperationException("Currently only cdn switching is supported");
        }

        // The selector moves the player to the next available domain and reports whether a switch
        // happened and which domain is now current.
        final SyeDomainSelector.FailoverResult failoverResult = mSyeDomainSelector.failoverToNextCdn(mPlayer, null);
        if (failoverResult.didSwitchDomain()) {
            // playResume is issued only when the last reported state is kPlaying; in any other
            // state the player is not resumed here.
            if (mPlayer.getOnStateChangeDelegate().getValue() == PlayerState.kPlaying) {
                mPlayer.playResume();
            }

            PlayerDLog.logf("SyePlaybackExperienceController: Switched to sye cdn %s",
                    failoverResult.getNewDomain().getSyeDomain().Name());
            return;
        }

        // Running out of domains is only logged; the caller gets no exception.
        PlayerDLog.warnf("SyePlaybackExperienceController: Manually triggered failover but no SyeDomains are available.");
    }

    @Override
    @Nonnull
    public Optional<String> getAudioTrackId() {
        // Sye tracks are identified by language, so the track id is the current language, absent
        // while none is known.
        return getLanguage();
    }

    @Override
    @Nonnull
    public Optional<String> getLanguage() {
        return Optional.fromNullable(mAudioTracksHolder.getCurrentAudioLanguage());
    }

    @Override
    public void setRestrictPlaybackToBufferedContent(final boolean restrictPlaybackToBufferedContent) {
        // True stops the player; false resumes it unless the last reported state is kPlaying or
        // kLoading.
        if (restrictPlaybackToBufferedContent) {
            mPlayer.stop();
        } else {
            if (mPlayer.getOnStateChangeDelegate().getValue() == PlayerState.kPlaying ||
                    mPlayer.getOnStateChangeDelegate().getValue() == PlayerState.kLoading) {
                // The player is already playing or loading, so a resume request is ignored
                // to avoid interrupting this state.
                return;
            }
            mPlayer.playResume();
        }
    }

    @Override
    @Nonnull
    public PlaybackZoomLevel getZoomLevel() {
        // Always NATIVE; setZoomLevel is empty, so the zoom level never changes.
        return PlaybackZoomLevel.NATIVE;
    }

    @Override
    public void setPlaybackSpeed(final float speed) {
        // Only logs; the requested speed is not passed to the player.
        PlayerDLog.warnf("SyePlaybackExperienceController: setPlaybackSpeed not implemented!");
    }

    @Override
    public void scaleVolume(final float volume) {
        mPlayer.setAudioVolume(volume);
    }

    @Override
    public boolean isStreamingSubtitlesSupported() {
        // True exactly when a current audio language is known, because the subtitle set holds at
        // most that one language.
        return !getAvailableSubtitleLanguageCodes().isEmpty();
    }

    @Override
    @Nonnull
    public Set<String> getAvailableSubtitleLanguageCodes() {
        // Responds with the currently selected audio track language as the only subtitle language
        final String currentAudioTrackLanguageCode = mAudioTracksHolder.getCurrentAudioLanguage();
        // No current audio language means no subtitle language, returned as an empty immutable
        // set.
        if (currentAudioTrackLanguageCode == null) {
            return Collections.emptySet();
        } else {
            // A mutable HashSet holding just the current audio language, unlike the immutable
            // empty set above.
            return Sets.newHashSet(currentAudioTrackLanguageCode);
        }
    }

    @Override
    public void startSubtitleDownload(
            @Nullable final String subtitleKey, @Nullable final String languageCode) {
        PlayerDLog.logf(
            "SyePlaybackExperienceController#startSubtitleDownload() languageCode(%s) displayName(%s)",
            subtitleKey, languageCode);
        // Key and language are only logged; closed captions are turned on for whatever the stream
        // carries.
        mPlayer.setClosedCaptionsEnabled(true);
    }

    @Override
    public void stopSubtitleDownload() {
        PlayerDLog.logf("SyePlaybackExperienceController#stopSubtitleDownload()");
        // Turns off the closed captions that startSubtitleDownload turned on.
        mPlayer.setClosedCaptionsEnabled(false);
    }

    @Override
    @Nonnull
    public Set<String> getAvailableAudioLanguages() {
        // The holder's set is returned directly as the available languages.
        return mAudioTracksHolder.getAudioLanguages();
    }

    @Override
    @Nonnull
    public Optional<List<QualityLevel>> getQualityLevelsForGivenAudioStream(@Nonnull final String audioStreamId) {
        // Not applicable for SYE player.
        return Optional.absent();
    }

    @Override
    @Nonnull
    public Optional<AudioQualityLevel> getPrimaryAudioQualityLevel() {
        // Not applicable for SYE player.
        return Optional.absent();
    }

    @Override
    public void changeAudioLanguage(@Nonnull final String language) {
        PlayerDLog.logf("SyePlaybackExperienceController: Changing audio track to %s", language);
        // Unlike changeAudio, the language is set even when it equals the current one, and the
        // codec in the preferences is left as it is.
        final AudioPreferences audioPrefs = mPlayer.getAudioPreferences();
        audioPrefs.setLanguage(language);
        mPlayer.setAudioPreferences(audioPrefs);
    }

    @Override
    @Nonnull
    public Optional<String> getCurrentAudioLanguage() {
        return Optional.fromNullable(mAudioTracksHolder.getCurrentAudioLanguage());
    }

    @Override
    public void setWANStreamingStatus(final boolean isStreaming) {
    }

    /**
     * Sye positions are already UTC milliseconds (the player reports its position from the timeline's UTC
     * position), so the media time is returned as is.
     */
    @Override
    public long convertMediaTimeToUTCMillis(final long mediaTime) {
        // A media time of 1,700,000,000,000 comes back as 1,700,000,000,000.
        return mediaTime;
    }

    @Override
    public long getLiveTimeWindowStartMillis() {
        // Calling getLiveEventInfo below may also fix mPlayStartPositionUTCMillis if it has not
        // been set yet.
        long livePosUtcMillis = mTimelineHolder.getLivePosUtcMillis();

        // Start is the live edge minus the lookback length computed at that edge; for example a
        // live position of 1,000,000 ms with 600,000 ms of lookback gives 400,000.
        // getLiveEventInfo always returns a present Optional, so get() does not throw here.
        return livePosUtcMillis - getLiveEventInfo().get().getLookBackDurationMillis(livePosUtcMillis);
    }

    @Override
    public long getLiveTimeWindowEndMillis() {
        // Clamped to at least 1 so an unknown live position still gives a positive end; for
        // example 0 yields 1.
        return Math.max(mTimelineHolder.getLivePosUtcMillis(), 1);
    }

    @Override
    public void startForcedNarrativeDownload(@Nullable final String subtitleKey,
                                             @Nullable final String languageCode) {
        // SYE player doesn't support forced narratives.
    }

    @Nonnull
    @Override
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() {
        // Always empty; per-track metadata is not exposed for this player.
        return ImmutableList.of();
    }

    @Override
    @Nullable
    public TimeShiftPolicy getTimeShiftPolicy() {
        return mTimeShiftPolicy;
    }

    @Override
    @Nonnull
    public ImmutableSet<AudioFormat> getAudioFormatSet() {
        // We need to check that the track codec is supported by device.
        ImmutableSet.Builder<AudioFormat> builder = ImmutableSet.builder();
        // Each track in the player's last reported track list is mapped to an AudioFormat from its
        // codec and codec profile.
        for (AudioTrack sourceAudioTrack : mPlayer.getOnAvailableAudioTracksDelegate().getValue()) {
            AudioFormat audioFormat = AudioCodecKt.fromSyeAudioCodec(sourceAudioTrack.GetAudioCodec(), sourceAudioTrack.GetAudioCodecProfile());

            // Dolby formats are included only when the device can decode them: AC_3_7_1 needs
            // Atmos support and AC_3_5_1 needs Dolby Digital Plus support. Every other format is
            // added without a check, and the set builder keeps one entry when several tracks share
            // a format.
            switch (audioFormat) {
                case AC_3_7_1:
                    if (mMediaCodecDeviceCapabilityDetector.isDolbyDigitalPlusWithAtmosSupported()) {
                        PlayerDLog.devf("SyePlaybackExperienceController#getAudioFormatSet %s is supported", audioFormat);
                        builder.add(audioFormat);
                    } else {
                        PlayerDLog.devf("SyePlaybackExperienceController#getAudioFormatSet %s is NOT supported", audioFormat);
                    }
                    break;
                case AC_3_5_1:
                    if (mMediaCodecDeviceCapabilityDetector.isDolbyDigitalPlusSupported()) {
                        PlayerDLog.devf("SyePlaybackExperienceController#getAudioFormatSet %s is supported", audioFormat);
                        builder.add(audioFormat);
                    } else {
                        PlayerDLog.devf("SyePlaybackExperienceController#getAudioFormatSet %s is NOT supported", audioFormat);
                    }
                    break;
                default:
                    PlayerDLog.devf("SyePlaybackExperienceController#getAudioFormatSet %s is supported", audioFormat);
                    builder.add(audioFormat);
            }
        }
        return builder.build();
    }

    @Override
    @Nonnull
    public AudioFormat getCurrentAudioFormat() {
        final AudioFormat currentAudioFormat = mAudioTracksHolder.getCurrentAudioFormat();
        if (currentAudioFormat != null) {
            return currentAudioFormat;
        } else {
            // STEREO is reported while the holder has no current format yet.
            return AudioFormat.STEREO;
        }
    }

    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        return false;
    }

    @Override
    public void setHdrStatus(final boolean hdrStatus) {
    }

    @Override
    public void setZoomLevel(@Nonnull final PlaybackZoomLevel zoomLevel) {

    }

    @Override
    public void setVideoPlayerInBackground(final boolean inBackground) {

    }

    @Override
    public void toggleAudioProcessing(boolean processAudio) {
        PlayerDLog.logf("SyePlaybackExperienceController#toggleAudioProcessing(%s)", processAudio);
        // Passing processAudio straight to setAudioFocus ties audio processing to the player's
        // audio focus.
        mPlayer.setAudioFocus(processAudio);
    }

    @Override
    @Nullable
    public PlaybackMediaEventReporters getAloysiusReporter() {
        // Read from the holder, not from the mMediaEventReporters field passed to the constructor.
        return mAloysiusReporterHolder.getMediaEventReporters();
    }

    @Override
    public void onSubtitlesCallbackComplete() {
    }

    /**
     * Always throws; the zig-zag speed has no meaning for this player.
     */
    @Override
    public void setFailoverZigZagSpeed(final int failoverZigZagSpeed) {
        // Not applicable for SYE player..
        throw new UnsupportedOperationException();
    }

    @Nonnull
    @Override
    public VideoConfig getVideoConfig() {
        // The last video stream info the player reported; it is null or has height 0 before the
        // stream starts, and the height check also keeps the aspect ratio division from dividing
        // by zero.
        VideoStreamInfo videoStreamInfo = mPlayer.getOnVideoStreamChangeDelegate().getValue();

        if (videoStreamInfo != null && videoStreamInfo.GetHeight() != 0) {

            // The codec is always reported as "h264", whatever the stream carries.
            final String codecMimeType = "h264";
            // Width over height gives the aspect ratio; for example 1920 by 1080 gives about 1.78.
            VideoResolution encodedResolution = new VideoResolution(videoStreamInfo.GetWidth(), videoStreamInfo.GetHeight(),
                    (float) videoStreamInfo.GetWidth() / videoStreamInfo.GetHeight());

            // Display and encoded resolution are the same object, since no scaling is applied
            // here.
            VideoResolution displayResolution = encodedResolution;

            return new VideoConfig(codecMimeType, displayResolution, encodedResolution, null, false, false, false,
                (float) videoStreamInfo.GetWidth() / videoStreamInfo.GetHeight(),
                null);
        } else {
            PlayerDLog.warnf("Calling getVideoConfig() before stream starts, returning default config.");

            final String codecMimeType = "h264";
            int maxResolutionHeight = mSyeConfig.getMaxHFRDisplayHeight();
            // Both dimensions come from getMaxHFRDisplayHeight, so this default resolution has an
            // aspect ratio of 1.0.
            int maxResolutionWidth = mSyeConfig.getMaxHFRDisplayHeight();
            VideoResolution encodedResolution = new VideoResolution(maxResolutionWidth, maxResolutionHeight,
                    (float) maxResolutionWidth / maxResolutionHeight);

            VideoResolution displayResolution = encodedResolution;

            return new VideoConfig(codecMimeType, displayResolution, encodedResolution, null, false, false, false, (float) maxResolutionWidth / maxResolutionHeight, null);
        }
    }

    @Nonnull
    @Override
    public VideoRegion getVideoRegion() {
        // firstNonNull returns the default region whenever the field is null.
        return MoreObjects.firstNonNull(mVideoRegion, DEFAULT_VIDEO_REGION);
    }

    @Override
    public void setVideoRegion(@Nonnull final VideoRegionRules requestedRules) {
        // All three views come from the view holder; if any is still null the call is ignored and
        // the previous region stays.
        SurfaceView videoView = mViewHolder.getVideoView();
        ViewGroup containerView = mViewHolder.getParent();
        SyeClosedCaptionView subtitleView = mViewHolder.getSubtitleView();
        if (videoView == null || subtitleView == null || containerView == null) {
            PlayerDLog.warnf("SyePlaybackExperienceController: Sye video view has not been created, ignoring this call");
            return;
        }

        // Measured sizes of the container give the area the region is fitted into.
        int areaWidth = containerView.getMeasuredWidth();
        int areaHeight = containerView.getMeasuredHeight();

        VideoStreamInfo videoStreamInfo = mPlayer.getOnVideoStreamChangeDelegate().getValue();
        // Without stream dimensions no aspect ratio can be computed, so the call is ignored and
        // the previous region is kept.
        if (videoStreamInfo == null || videoStreamInfo.GetHeight() == 0) {
            PlayerDLog.warnf("SyePlaybackExperienceController: Video tracks have not been loaded, ignoring this call");
            return;
        }
        float aspectRatio = (float) videoStreamInfo.GetWidth() / videoStreamInfo.GetHeight();
        // The builder applies the requested rules to fit a region of this aspect ratio into the
        // container area, and the result is kept for getVideoRegion.
        mVideoRegion = VideoRegionBuilder.fromVideoRegionRules(requestedRules).build(aspectRatio, areaWidth, areaHeight);
        // One LayoutParams object gives the video and subtitle views the same size and margins, so
        // the captions cover exactly the video area.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mVideoRegion.getWidth(), mVideoRegion.getHeight());
        layoutParams.leftMargin = mVideoRegion.getFromLeft();
        // Left and start margins are given the same value, so the horizontal offset is set through
        // both properties.
        layoutParams.setMarginStart(mVideoRegion.getFromLeft());
        layoutParams.topMargin = mVideoRegion.getFromTop();

        // Position the videoView within the containerView
        videoView.setLayoutParams(layoutParams);
        // Place the subtitle view on top of videoView
        subtitleView.setLayoutParams(layoutParams);
    }

    @Override
    public Optional<LiveEventInfo> getLiveEventInfo() {
        SyeDomainHolder syeDomainHolder = mSyeDomainSelector.currentSyeDomain();
        long currentPosUTCMillis = mTimelineHolder.getCurrentPosUtcMillis();

        // The domain's start time is used when positive, otherwise the current position; for
        // example a start of 0 and a position of 5,000 ms give 5,000.
        long liveStartUTCMillis = ( syeDomainHolder.getStartUtcMillis() > 0) ? syeDomainHolder.getStartUtcMillis() : currentPosUTCMillis;
        // Remember the playback start position once; fall back to the current time if no position is known yet.
        if (mPlayStartPositionUTCMillis == null) {
            // A current position of 0 means the timeline has not reported yet, so the wall clock
            // is used instead.
            if (currentPosUTCMillis == 0L) {
                mPlayStartPositionUTCMillis = System.currentTimeMillis();
            } else {
                mPlayStartPositionUTCMillis = currentPosUTCMillis;
            }
        }
        return Optional.of(LiveEventInfo.newLiveEventInfo(mPlayStartPositionUTCMillis, syeDomainHolder.getDurationMillis(), liveStartUTCMillis,
                syeDomainHolder.getLiveLookbackMetadata(), true));
    }
    @Override
    public void setWebViewDimensions(Dimensions dimensions) {
        // Only stored; initializeIVAWebView reads it when it builds the handler, so a change after
        // the handler exists is not passed on by this class.
        this.mWebViewDimensions = dimensions;
    }

    @Override
    public void registerSubtitleListener(@Nonnull SubtitlesListener subtitlesListener) {
    }

    @Override
    public void deregisterSubtitleListener(@Nonnull SubtitlesListener subtitlesListener) {
    }

    @Override
    public void restrictLiveWindowMillis(long maxLiveWindowSizeMillis) {
    }

    /**
     * Always throws; this player exposes no VideoPlaybackEngine.
     */
    @Nonnull
    @Override
    public VideoPlaybackEngine getVideoPlaybackEngine() {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void initializeIVAWebView(@Nonnull IvaContainerLoadStatusListener ivaContainerLoadStatusListener) {
        Preconditions.checkNotNull(ivaContainerLoadStatusListener, "listener");
        // A repeat call does not reinitialize: the new listener gets the current status at once
        // but is not registered with the existing handler.
        if (mAdClipSimidCreativeJSHandler != null) {
            PlayerDLog.logf("SyePlaybackExperienceController: IVA container is already initialized.");
            ivaContainerLoadStatusListener.onStatusChanged(mAdClipSimidCreativeJSHandler.getContainerLoadStatus());
            return;
        }
        PlayerDLog.logf("SyePlaybackExperienceController: IVA initializes webview, " +
                "AdClipSimidCreativeJSHandler: %s, WebViewProvider: %s, IvaRequestHandler:%s",
                mAdClipSimidCreativeJSHandler, mWebViewProvider, mIvaRequestHandler);
        // If SimidCreativeJSHandler is null, it will be initialized.
        if (mAdClipSimidCreativeJSHandler == null) {
            // Before configureIvaWebView has run, FAILED is reported and nothing is built, so a
            // later call can try again.
            if (mWebViewProvider == null || mIvaRequestHandler == null) {
                ivaContainerLoadStatusListener.onStatusChanged(IvaContainerLoadStatus.FAILED);
                return;
            }

            final WebView webview = mWebViewProvider.getIvaWebView();
            // The provider may return no WebView; FAILED is reported and the handler stays null,
            // so a retry stays possible.
            if (webview == null) {
                ivaContainerLoadStatusListener.onStatusChanged(IvaContainerLoadStatus.FAILED);
                return;
            }

            PlayerDLog.logf("SyePlaybackExperienceController: IVAWebView is initializing %s", this);
            // Shared device identity supplies the package name and device id passed to the
            // handler's initialize call.
            final DeviceIdentity airborneDeviceIdentity = MediaSystemSharedDependencies.getInstance().getDeviceIdentity();
            mAdClipSimidCreativeJSHandler = new AdClipSimidCreativeJSHandler(webview, mIvaRequestHandler);
            mAdClipSimidCreativeJSHandler.setErrorEventReporter(mMediaEventReporters.getAloysiusErrorEventReporter());

            // The listener is registered before initialize runs, so a status the handler reports
            // during initialization can reach it.
            mAdClipSimidCreativeJSHandler.setIVAContainerLoadStatusListener(ivaContainerLoadStatusListener);
            PlayerDLog.logf("SyePlaybackExperienceController: IVAWebView is initializing: end set listener");
            PlayerDLog.logf("SyePlaybackExperienceController: IVAWebView is initializing: %s, %s",mWebViewDimensions, mViewHolder.getParent());
            mAdClipSimidCreativeJSHandler.initialize(mWebViewDimensions, airborneDeviceIdentity.getAppPackageName(), airborneDeviceIdentity.getDeviceId());
        }
    }

    @Override
    public void configureIvaWebView(@Nonnull IVAConfig ivaConfig) {
        Preconditions.checkNotNull(ivaConfig, "ivaConfig");
        // The request callbacks are stored and handed to the handler that initializeIVAWebView
        // builds.
        mIvaRequestHandler = ivaConfig.getRequestCallbacks();
        // The lambda asks the IVAConfig's provider for a WebView each time it is called, not at
        // configuration time.
        mWebViewProvider = () -> ivaConfig.getWebViewProvider().getIvaWebView();
    }

    @Override
    @Nonnull
    public AdClipSimidCreativeJSHandler getAdSimidCreativeJSHandler() {
        // Null until initializeIVAWebView has built the handler.
        return mAdClipSimidCreativeJSHandler;
    }
}
