package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.MultiPeriodTimelineManager;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.RendererLoopingMode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contract for one content session. begin returns without waiting, and end stops the session
 * without further callbacks. isActive is true only between the two. Some getters have timing rules
 * of their own: getEncodedEncryptionHeader may not be called before ready to watch, while
 * getEventDispatcher stays valid after end but fires no more events. Methods with default bodies
 * are optional for implementations, and every session must provide the rest.
 */
public interface ContentSession
{
    /**
     * Non-blocking request to begin the content session. If a session is successfully started
     * and certain conditions are met, ReadyToWatch will fire. Otherwise, it will not.
     */
    void begin() throws MediaException;

    /**
     * Ends the session immediately without further notifications or listener callbacks.
     */
    void end(final boolean isFatalError);

    /**
     * Determines if this session has been started and not ended.
     *
     * @return {@code true} if this session is active, {@code false} if it should be discarded.
     */
    boolean isActive();

    /**
     * Notifies the ContentSession that the caller would like to begin but is in a temporarily
     * paused state
     */
    void haltBegin();

    /**
     * Is content session in the middle of beginning
     */
    boolean isBeginInProgress();

    /**
     * Determines if the ChunkWriter is in the process of restarting with new content.
     */
    boolean isRestarting();

    /**
     * Returns the content information for the video quality this player is playing.
     *
     * @return the Content Information for the Video, or null if not available
     */
    @Nullable
    ContentUrlSelector getContentUrlSelector();
    
    /**
     * Returns the Protocol for the current playback session, or UNDEFINED if the session
     * hasn't started yet.
     */
    PlaybackSessionProtocol getProtocol();
    
    /**
     * Returns the context of this content session.
     */
    ContentSessionContext getContext();
    
    /**
     * Looks up the maximum resolution defined for a given resolution.
     * 
     * @param width Horizontal video resolution of requested video.
     * @param height Vertical video resolution of requested video.
     * @return The maximum resolution defined for the given resolution, or a reasonable limit if
     * no mapping is defined.
     */
    @Nonnull
    QualityLevel getResolutionCap(int width, int height);
    
    /*
     * Retrieve the stream start time for the content
     */
    @Nonnull
    TimeSpan getStartTime();
    
    /*
     * returns the last known available position in the stream
     */
    TimeSpan getLastAvailableTime();
    
    /**
     * Returns the next fatal error that has occurred since the last
     * time this method was called.  This ensures that if the {@link ContentSessionEventListener#onPlaybackError}
     * method is not being used, any problems with the content can still be surfaced by calling
     * this method at the end of playback to determine whether it completed successfully.
     * 
     * @return the next pending Fatal Exception
     */
    @Nullable
    ContentException getLastFatalError();
    
    /**
     * Notifies the system of any content-related management events (e.g. license renew/release).
     * 
     * @return The event dispatcher for the current session.  If a session has not been started
     * yet, or the current session has ended, this instance should still be valid, but no more
     * events will be fired.
     */
    @Nonnull
    ContentManagementEventBus getEventDispatcher();

    /**
     * Returns information about the timeshift policy in effect for the session.
     * @return Instance containing policy information, or null if time-shift information has not
     * yet been loaded from the server, or if time-shift does not apply.
     */
    @Nullable TimeShiftPolicy getTimeShiftPolicy();
    
    /**
     * The set of available audio languages for playout.
     * 
     * @return A representative set of audio languages for this session, or an empty set if none can be determined.
     */
    @Nonnull Set<String> getAvailableAudioLanguages();
    
    /**
     * The id of the currently playing audio track
     * 
     * @return the id of the currently playing audio track, or null if there are no audio tracks.
     */
    @Nullable String getCurrentAudioTrackId();
    
    /**
     * Returns the encoded encryption header for this content session.
     * 
     * The header returned must be the un-base64-encoded version of what
     * is expected to be passed to {@link com.amazon.avod.drm.EncryptionHeaderParser#fromString(String)}
     * or the equivalent method in {@link com.amazon.avod.drm.service.PlaybackRightsManagerService}.
     * 
     * May not be invoked until after the content session is ready to watch
     * (and thus all header data is available).
     * 
     * This method must be thread-safe.
     *
     * @return the encoded encryption header if applicable for this content session, or null for
     * clear content.
     * @throws ContentException if the session has not received the required
     * license data yet.
     */
    @Nullable
    String getEncodedEncryptionHeader() throws ContentException;

    /**
     * Notify the content session of the new bind state of the player.
     * @param bindState The new bind state of the player
     */
    void notifyPlayerBindStateChange(@Nonnull PlayerBindState bindState);

    /**
     * Sets a new maximum resolution band for the content
     * @param qualityLevel The new maximum resolution band to be configured
     */
    void setMaxResolution(VideoResolution.ResolutionBand qualityLevel);

    /**
     * Communicate to Content Session if WAN streaming is enabled, Content Session will use if to
     * temporarily override content URL for full resolution cards if cross border restrictions are
     * valid for current user location.
     * @param newWanStreamingStatus boolean for enabling/disabling WAN streaming
     */
    void setWANStreamingStatus(boolean newWanStreamingStatus);

    /**
     * Sets whether playback is restricted to content that has already been buffered.
     */
    void setPlaybackRestrictedToBufferedContent(final boolean restricted);

    /**
     * Allow ContentSession to handle the change of audio selection
     */
    boolean shouldSwitchAudioAdaptationSet();

    /**
     * @return If the content can be encrypted or not.
     */
    boolean isEncryptedContent();
    
    /**
     * @return set of audio formats available for this session.
     */
    @Nonnull ImmutableSet<AudioFormat> getAudioFormatSet();

    /**
     * Set {@link MediaQuality} to request the video manifest. It will be useful to make PES decisions when we do not want to use
     * playback envelope for that decision on device
     * @param mediaQuality
     */
    void setMediaQuality(MediaQuality mediaQuality);

    /**
     * Verify if asset is fully downloaded for content upto current playback position
     * @param currentPlaybackPositionNanos playback position in nanos
     * @throws ContentException if verification of cached current audio content fails
     * @return boolean stating true if audio fragments are cached
     */
    boolean verifyAudioCachedContent(final long currentPlaybackPositionNanos) throws ContentException;

    /**
     * Checks if content is fully downloaded from requested nano second position till end of playback of its presentation time
     * For example : Live content would always be true, but VOD content may be false
     * @param requestedNanosFromPlaybackStart position to check from
     * @return boolean stating if timeSpan from requestedNanosFromPlaybackStart till timeSpan.endTime is downloaded or not
     */
    boolean isFullyDownloadedFromNanos(long requestedNanosFromPlaybackStart);

    /**
     * Get video manifest related information as needed for persistent playback
     * @return ManifestCapturerInterface
     */
    @Nullable
    ManifestCapturerInterface getManifestCapturer();

    /**
     * Refreshes the manifest for this session.
     */
    void refreshManifest() throws MediaException;

    /**
     * @return readyToWatch
     */
    ReadyToWatch getReadyToWatch();
    
    /**
     * Sets the playback performance report.
     * @param playbackPerformanceReport the report containing video output FPS, VSYNC timestamps etc. for rendering performance
     */
    void setPlaybackPerformanceReport(PlaybackPerformanceReport playbackPerformanceReport);

    /**
     * Sets the looping mode for this content session as it is gathered from Player.
     * This is needed in some application specific scenarios like preloading as it is not 
     * straightforward to set looping mode on RendererRequestorSession
     * @param loopingMode the player looping mode
     */
    default void setLoopingMode(@Nonnull RendererLoopingMode loopingMode) {
        // No-op by default
    }
    
    /**
     * @return If this ContentSession has encrypted audio, return the defaultKeyId
     * Lookup order is:
     *    1. Manifest DRM header
     *    2. Stored in cache manifest
     *    3. Null
     */
    @Nullable byte[] getAudioDefaultKeyId();

    /**
     * @return If this ContentSession has encrypted video, return the defaultKeyId
     * Lookup order is:
     *    1. Manifest DRM header
     *    2. Stored in cache manifest
     *    3. Null
     */
    @Nullable byte[] getVideoDefaultKeyId();

    /**
     * @return Return the total time that video media is downloaded for a Presentation
     * Future Time span refers to 'DownloadedTimeAfterPositionInMillis' , past refers to 'Cached byte size' for ecascache
     * @param requestedNanosFromPlaybackStart Usually the current player position - the furthest point in the past you want to measure back from
     */
    long getDownloadedTimeAfterPositionInNanos(long requestedNanosFromPlaybackStart);

    /**
     * @return Return an honest value for the rendering refresh interval of higher playable fps. We need to communicate this bitrate cap 
     * for some devices where video manifest encodes more than one bitrates for same resolution. 
     */
    int getBitrateCapBps(int videoFrameRate, boolean sameResolution);

    /**
     * ContentSession needs to inform UI about content session restarts
     */
    void setListener(ContentSessionEventListener eventListener);

    /**
     * Total needed size of all the media asset in bytes
     */
    long getTotalNeededSizeInBytes();

    /**
     * Total remaining bytes which needs to be downloaded or pre cached
     */
    long getRemainingNeededSizeInBytes();

    /**
     * Boolean dictating restriction on secondary download operations such as precaching or all audio tracks
     */
    boolean secondaryDownloadsAllowed();

    /**
     * Window bounds are plain milliseconds, unlike getStartTime and getLastAvailableTime, which
     * return TimeSpan values, so convert before comparing them. The checked ContentException means
     * callers must handle the case where the bound cannot be given.
     */
    long getTimeWindowEndMillis() throws ContentException;

    /**
     * Same unit and failure rule as getTimeWindowEndMillis. Either call may throw on its own, so a
     * caller reading both must handle each.
     */
    long getTimeWindowStartMillis() throws ContentException;

    /**
     * @return {@code true} if there is a single audio track AuxCardUrlSet is present in the manifest, {@code false} otherwise
     */
    boolean hasSingleAudioTrackAuxCard();

    void setVideoQualityOverride(@Nullable QualityLevel qualityOverride);

    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    AuditPing getAuditPing();

    /**
     * May return null, so callers must not assume every session has an id.
     */
    @Nullable
    String getConsumptionId();

    /**
     * May return null, so callers need a path for a session with no URLs to report.
     */
    @Nullable
    AudioVideoUrls getAudioVideoUrls();

    /**
     * @return Audio quality levels which matching audiostreamfilter criteria for given stream id.
     * Should return only one quality level for ECAC group
     */
    @Nonnull
    List<QualityLevel> getQualityLevelsForGivenAudioStream(@Nonnull String audioStreamId);

    @Nonnull
    MultiPeriodTimelineManager getMultiPeriodTimelineManager();
    
    /**
     * Returns the audio track metadata for all the audio tracks of the current presentation.
     */
    @Nonnull ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList();
    
    /**
     * @return Current format of audio, like AAC or Dolby
     */
    @Nonnull
    AudioFormat getCurrentAudioFormat();

    /**
     * @return Current language of audio
     */
    @Nullable
    String getCurrentAudioLanguage();

    /**
     * @return playback session token for a given {@link ContentSession} - only applicable in Playback Session model.
     */
    @Nullable
    default String getPlaybackSessionToken() {
        // The default getter always returns null and the default setter drops its argument. A
        // session that keeps a token must override both, because overriding only one leaves the
        // pair inconsistent.
        return null;
    }

    /**
     * @param playbackSessionToken playback session token for a given {@link ContentSession} - only applicable in Playback Session model.
     * set internally to keep the playback session token available even after the media API release
     */
    default void setPlaybackSessionToken(@Nullable final String playbackSessionToken) {
        // NO-OP
    }
}
