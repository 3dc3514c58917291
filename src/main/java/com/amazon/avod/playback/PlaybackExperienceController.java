package com.amazon.avod.playback;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.content.urlvending.SubtitleRepresentation;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.media.playback.util.VideoRegionRules;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatusListener;
import com.amazon.avod.playback.session.iva.simid.message.Dimensions;
import com.amazon.avod.playback.subtitles.SubtitlesListener;
import com.amazon.video.sdk.player.iva.IVAConfig;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface for exposing customer experience operations.
 * Any video rendering pipeline should implement this interface to support customer experience operations.
 */
public interface PlaybackExperienceController {

    /**
     * Returns the video quality level used as resolution cap for the given dimensions.
     * Not supported by default.
     */
    @Nonnull
    default QualityLevel getResolutionCap(final int width, final int height) throws IllegalPlayerStateException {
        // The default throws an unchecked UnsupportedOperationException, not the declared
        // IllegalPlayerStateException. Callers must handle both unless the implementation
        // overrides this method.
        throw new UnsupportedOperationException("getResolutionCap is not supported.");
    }

    /**
     * Notifies the playback pipeline that the audio is to be changed.
     *
     * @param audioTrackId      The id of the audio track.
     * @param audioFormat       The audio format of the track.
     * @param audioLanguageCode The language of the audio track.
     * @param startSource       The startup behavior context for this restart
     * @param allowsFeatureChangeWhilePlayingDRMContent To inform ExoPlayer whether audio
     * changes are allowed while playing DRM content.
     */
    void changeAudio(
            @Nullable final String audioTrackId,
            @Nullable final AudioFormat audioFormat,
            @Nullable final String audioLanguageCode,
            @Nonnull final String startSource,
            final boolean allowsFeatureChangeWhilePlayingDRMContent);

    /**
     * Applies a language code on the audio selected by the customer.
     *
     * @param audioLanguageCode The language of the audio track.
     */
    void changeAudioLanguage(@Nonnull final String audioLanguageCode);

    /**
     * Applies a max resolution for video tracks to select.
     *
     * @param maxAllowedResolutionBand The max resolution band for the playback pipeline to support.
     */
    void changeMaxResolution(@Nonnull final VideoResolution.ResolutionBand maxAllowedResolutionBand);

    /**
     * Changes the video media quality for the current playback. If the playback behavior cannot be changed,
     * it will request a restart.
     *
     * @param mediaQuality The new media quality to apply. Cannot be null.
     */
    void changeMediaQuality(@Nonnull final MediaQuality mediaQuality);

    /**
     * To adapt the player settings for external display when Android projection start and stop.
     *
     * @param videoRenderingSettings settings for android projection session start and stop.
     */
    default void changeOutputDisplay(@Nonnull VideoRenderingSettings videoRenderingSettings) throws PlaybackException {}

    /**
     * Change the picture aspect ratio (width/height value). Useful for scenarios like
     * "fit to HDR panel" or "adjust aspect ratio to feet of feed" when in PIP mode. We
     * currently only support this behavior without restart.
     * @param pictureAspectRatio the desired aspect ratio value.
     */
    default void changePictureAspectRatio(final double pictureAspectRatio) {}

    /**
     * Converts a media time value to a real-world time value.
     * Only valid for Live playback.
     *
     * @param mediaTime The media time value to convert.
     * @return The real-world time corresponding to the passed media time value,
     * as milliseconds since January 1, 1970 UTC.
     */
    long convertMediaTimeToUTCMillis(final long mediaTime);

    /**
     * Indicates whether or not the current audio input stream supports multi-channel audio.
     */
    boolean hasSingleTrackAudioAuxCard();

    /**
     * Invoked when the audio level needs to be adjusted.
     *
     * @param speedFraction is the rate at which the audio should be adjusted.
     */
    void scaleVolume(final float speedFraction);

    /**
     * Sets whether or not the video player is in the background.
     *
     * @param playerInBackground Whether or not the video player is in the background.
     */
    void setVideoPlayerInBackground(final boolean playerInBackground);

    /**
     * Sets the {@link RendererLoopingMode} for use in seeking.
     */
    default void setLoopingMode (@Nonnull final RendererLoopingMode loopingMode) {}

    /**
     * Sets the hdr status in video decoder.
     *
     * @param newStatus hdrStatus.
     */
    void setHdrStatus(final boolean newStatus);

    /**
     * Sets the speed for zigzag failover
     *
     * @param speedMs The sleep duration in millis for pipeline threads where they might sleep in order to slow down the failover
     *
     * Lower is faster, but too low could cause the media task to die.
     */
    void setFailoverZigZagSpeed(final int speedMs);

    /**
     * Set the playback speed of the  mediaPlayer.
     * @param rate of playback speed
     */
    default void setPlaybackSpeed(final float rate) {};

    /**
     * Updates the video region rules specifying position and size of video rendering area.
     *
     * @param videoRegionRules Rules determining the video region during playback.
     */
    void setVideoRegion(@Nonnull final VideoRegionRules videoRegionRules)
        throws IllegalPlayerStateException;

    /**
     * Update the streaming playback status to VIP or not.
     *
     * @param wanStreamingStatus the streaming playback status.
     */
    void setWANStreamingStatus(final boolean wanStreamingStatus);

    /**
     * Set whether the streaming playback is restricted to buffered content.
     *
     * @param restrict Whether the streaming playback should be restricted to buffered content.
     */
    void setRestrictPlaybackToBufferedContent(final boolean restrict);

    /**
     * Sets the playback zoom level.  This sets any metadata appropriately.  Renderers'
     * configuration is done during the iteration of the playback loop.
     *
     * This MUST set any playback metadata directly (eg for UX) so that it's immediately
     * reflected when the API returns.
     *
     * @param zoomLevel to set playback to, as set by customer
     */
    void setZoomLevel(@Nonnull final PlaybackZoomLevel zoomLevel);

    /**
     * @returns the current PlaybackZoomLevel
     */
    @Nonnull
    PlaybackZoomLevel getZoomLevel();

    /**
     * Registers a {@link SubtitlesListener} that is notified of fetch timings for {@link Subtitle} objects.
     *
     * @param listener The listener to notify of the rendering pipeline progress.
     */
    void registerSubtitleListener(@Nonnull final SubtitlesListener listener);

    /**
     * Deregisters a {@link SubtitlesListener} that is notified of fetch timings for {@link Subtitle} objects.
     *
     * @param listener The listener to notify of the rendering pipeline progress.
     */
    void deregisterSubtitleListener(@Nonnull final SubtitlesListener listener);

    /**
     * Notifies the pipeline that the subtitle callback has completed.
     */
    void onSubtitlesCallbackComplete();

    /**
     * Set the subtitle download flag to false.
     */
    void stopSubtitleDownload();

    /**
     * Set the subtitle download flag to true.
     */
    void startSubtitleDownload(@Nullable String source, @Nullable final String languageCode);

    /**
     * Starts downloading the forced narrative subtitles.
     */
    void startForcedNarrativeDownload(@Nullable String source, @Nullable final String languageCode);

    /**
     * Restarts the playback for the given restart event.
     */
    void restart(@Nonnull final PlaybackRestartEvent restartEvent);

    /**
     * Returns the ID of the currently playing audio track given played content. Does not block.
     */
    @Nonnull
    Optional<String> getAudioTrackId();

    /**
     * Returns bitrate larger than the last bitrate returned from WidevineProvider when requesting a
     * specific stream index, or Integer.MAX_VALUE if the bitrate is already minimum. If audio require
     * internal locks in the player, may throw if player is shutting down. Requires O(log) time.
     */
    default int getBitrateCapBps(int streamIndex, boolean audio) throws IllegalPlayerStateException {
        // The default Integer.MAX_VALUE matches the documented "already minimum" result, so by
        // default callers see no cap. Implementations must return Integer.MAX_VALUE, not 0 or -1,
        // when there is no higher bitrate.
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the video config with given player type. Does not block.
     */
    @Nonnull
    VideoConfig getVideoConfig() throws IllegalPlayerStateException;

    /**
     * Returns the video region with given player type. Does not block.
     */
    @Nonnull
    VideoRegion getVideoRegion() throws IllegalPlayerStateException;

    /**
     * Returns the declared streaming/downloading language represented by this session.
     */
    @Nonnull
    Optional<String> getLanguage();

    /**
     * Returns the language of the audio track currently being played.
     * @return the language or an absent Optional if the TimelineManager was not set.
     */
    @Nonnull
    Optional<String> getCurrentAudioLanguage();

    /**
     * Returns the current streaming audio QualityLevel for <code>audioStreamId</code>.
     */
    @Nonnull
    Optional<List<QualityLevel>> getQualityLevelsForGivenAudioStream(@Nonnull String audioStreamId) throws IllegalPlayerStateException;

    /**
     * @return the current primary audio QualityLevel from the current primary audio stream.
     */
    @Nonnull
    Optional<AudioQualityLevel> getPrimaryAudioQualityLevel() throws IllegalPlayerStateException;

    /** @return the currently streamed audio format */
    @Nonnull
    AudioFormat getCurrentAudioFormat() throws IllegalPlayerStateException;

    /** @return set of audio format supported by the video player. */
    @Nonnull
    ImmutableSet<AudioFormat> getAudioFormatSet() throws IllegalPlayerStateException;

    /**
     * @return Information about the current LiveEvent, non-null if this is a LiveEvent.
     */
    Optional<LiveEventInfo> getLiveEventInfo();

    /**
     * @return Returns the {@link VideoPlaybackEngine} corresponding to this ExperiencePlayer.
     */
    @Nonnull
    VideoPlaybackEngine getVideoPlaybackEngine() throws IllegalPlayerStateException;

    /**
     * Unlike most getters here, this one declares no IllegalPlayerStateException, so
     * implementations must answer without that exception even while the player is shutting down.
     */
    long getLiveTimeWindowEndMillis();

    /**
     * Declares no IllegalPlayerStateException either; implementations must return a value rather
     * than throw that exception.
     */
    long getLiveTimeWindowStartMillis();

    /** Get all audio metadata available */
    @Nonnull
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() throws IllegalPlayerStateException;

    /**
     * Restricts the extent to which the live window may approach real-time during live event playback.
     * @param timeDeltaMillis How far behind real-time the playback window must remain. If passed a value of zero or
     *                        less, the player uses the full live window provided by the service.
     */
    void restrictLiveWindowMillis(long timeDeltaMillis);

    /**
     * Returns the set of audio languages present in this playback session.
     */
    @Nonnull
    Set<String> getAvailableAudioLanguages();

    /**
     * Returns the set of internal subtitle language code present in this playback session.
     */
    @Nonnull
    Set<String> getAvailableSubtitleLanguageCodes();

    /**
     * Returns the list of internal subtitle StreamIndexList present in this playback session.
     */
    @Nullable
    default List<StreamIndex> getAvailableSubtitleStreamIndexList() { return null; }

    /**
     * Returns current streaming subtitle representation.
     */
    @Nonnull
    default SubtitleRepresentation getCurrentSubtitleRepresentation() {
        // The default returns Unknown rather than null to keep the @Nonnull contract. Callers
        // should treat Unknown as "not reported".
        return SubtitleRepresentation.Unknown;
    }

    /**
     * Returns current Cdn for streaming.
     */
    @Nullable
    default String getCurrentCdn() {
        // A null result means the implementation does not report a CDN, and callers must handle
        // it.
        return null;
    }

    /**
     * Returns current edge for streaming.
     */
    @Nullable
    default String getCurrentOrigin() {
        // A null result means no origin is reported, as for getCurrentCdn.
        return null;
    }

    /**
     * @return whether this session allows for streaming subtitles.
     */
    boolean isStreamingSubtitlesSupported();

    /**
     * Tells player instance whether is should re-create the video track after switching audio tracks or languages,
     * or some other comparable toggle. This requires a short video freeze while the video track is recreated from
     * scratch.
     */
    default boolean isVideoTrackRecreationSupported() {return false;}

    /**
     * A helper to help determine if the player supports playback speed adjustment
     * @returns true if playback speed adjustment is supported
     */
    default boolean isPlaybackSpeedAdjustmentSupported(){return false;}

    /**
     * The default is a no-op, so calling it on an implementation without interactive ad support
     * has no effect and raises no error.
     */
    default void loadIvaAdPlan(){}

    /**
     * A null track is accepted by the signature. The default ignores the call entirely, so nothing
     * is overridden.
     */
    default void overrideVideoQuality(@Nullable final QualityLevel videoTrack){}

    /**
     * The default never calls the listener. A caller waiting for a load status from a
     * non-overriding implementation gets no callback.
     */
    default void initializeIVAWebView(IvaContainerLoadStatusListener simidAdViewChangeListener){}

    /**
     * The default is a no-op; the config is ignored.
     */
    default  void configureIvaWebView(final IVAConfig ivaConfig) {
    }

    /**
     * The default ignores the dimensions. Only implementations that override initializeIVAWebView
     * and this method give them any effect.
     */
    default void setWebViewDimensions(Dimensions iVAWebViewDimension) {
        //default is no op
    }

    /**
     * Get the simid creative handler
     */
    default AdClipSimidCreativeJSHandler getAdSimidCreativeJSHandler() {
        // The default returns null even though the method is not annotated @Nullable, so callers
        // must null-check it.
        return null;
    }

    /**
     * Get the Aloysius event reporter
     */
    @Nullable
    public PlaybackMediaEventReporters getAloysiusReporter();

    /**
     * Notification of the policy used to control for time shift (deltrend/slate) properties.
     * May block on EmpPlayer.  Deprecate in favor of using TimelineManager.
     */
    @Deprecated
    @Nullable
    TimeShiftPolicy getTimeShiftPolicy() throws IllegalPlayerStateException;

    /**
     * Invoked when a failover has occured in fsm in order to trigger it in the pipeline as well
     *  @param failoverType The failover type.
     * @param failoverMode The failover mode.
     */
    void manuallyTriggerFailover(@Nonnull final FailoverType failoverType, @Nullable final FailoverMode failoverMode);

    /**
     * The default drops the manager. In that case getCurrentAudioLanguage is documented to return
     * an absent Optional, so callers should not assume a language after calling this.
     */
    default void setTimelineManager(@Nonnull final TimelineManager timelineManager){}

    // If the audio track ExoMedia decoder is recreated during playback the audio would become muted
    // if the audio focus is lost. This enable player to re-enable the audio gain once the audio focus
    // is re-gained.
    default void toggleAudioProcessing(final boolean audioFocusLost) {};
}
