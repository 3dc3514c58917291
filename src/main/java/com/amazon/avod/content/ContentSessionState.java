package com.amazon.avod.content;

import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.streamstate.retentionpolicy.LiveDynamicFrontMargin;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains information for the duration of a {@link ContentSession}'s lifetime. May be referenced
 * by multiple objects that live/die at different times.
 */
public class ContentSessionState {

    /**
     * Only mPlayerBindState (volatile) and the atomic and concurrent fields below have
     * memory-visibility guarantees; the other mutable fields are plain fields.
     */
    private final VideoSpecification mVideoSpecification;
    
    /** These properties are initialized in the constructor and are not live-updatable */
    private final Manifest mManifest;
    private final Stopwatch mTimeWindowStopwatch;
    private final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;
    private final int mLiveStreamingFutureBufferSeconds;
    private final int mStreamingFutureBufferSeconds;
    private final LiveWindowDuration mLiveWindowDuration;
    private final LiveDynamicFrontMargin mLiveDynamicFrontMargin;
    private final long mLiveFrontMarginForRefreshNanos;

    /**
     * Starts null. setProtectionHeaderIfUnset fills it only while it is still null, and
     * updateProtectionHeader replaces it whenever it gets a non-null header.
     */
    private final AtomicReference<ProtectionHeader> mProtectionHeader = new AtomicReference<>(null);;
    private final KeyRotationState mKeyRotationState;

    private MediaQuality mMediaQuality;
    private VideoResolution.ResolutionBand mMaxResolution;

    /** Offset from start of the playback position */
    private long mPlayPositionInNanoseconds;

    /** 
     * Attempts to play any content within the current buffer as returned by
     * <code>StreamBuffer.determineContiguousRange()</code>.
     */
    private boolean mIsPlaybackRestrictedToBufferedContent;

    private QualityLevel mQualityLevel;
    
    private boolean mIsWANStreamingEnabled;
    
    private volatile PlayerBindState mPlayerBindState;

    /** Minimum quality level determined to be sustainable by the video quality controller */
    @Nullable
    private QualityLevel mSustainableQualityLevel;

    /** PlaybackSession Token used by Playback Service */
    private String mPlaybackSessionToken;

    /**
     * The counter object itself is handed out, so callers increment and decrement it directly.
     * This class never changes it.
     */
    private final AtomicInteger mConcurrentFragmentRepairCount;
    /**
     * Concurrent map of per-key heads. A key with no entry reads as DEFAULT_CONSUMPTION_HEAD.
     */
    private final Map<Integer, Integer> mConsumptionHeads;

    private final AtomicBoolean mHasProtectionHeaderVerified;

    private final boolean mIsUtcTranslationEnabled;

    /* Consumption head returned for keys that have not been updated yet. */
    private static final int DEFAULT_CONSUMPTION_HEAD = 0;

    /**
     * Every argument except liveWindowDuration is null-checked. A null liveWindowDuration passes
     * here but fails the checkState in getMediaTimeWindowStartNanos for a live stream with a
     * dynamic manifest.
     */
    public ContentSessionState(
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final Manifest manifest,
            @Nonnull final Stopwatch manifestTimeWindowStopwatch,
            @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
            final int liveStreamingFutureBufferSeconds, final int streamingFutureBufferSeconds,
            @Nullable final LiveWindowDuration liveWindowDuration,
            @Nonnull final PlayerBindState playerBindState) {
        // Defaults: highest quality, unknown resolution cap, no buffered-only playback, no WAN
        // streaming and no sustainable level yet.
        this.mMediaQuality = MediaQuality.HIGHEST;
        this.mMaxResolution = VideoResolution.ResolutionBand.UNKNOWN;
        this.mIsPlaybackRestrictedToBufferedContent = false;
        this.mIsWANStreamingEnabled = false;
        this.mSustainableQualityLevel = null;
        this.mConcurrentFragmentRepairCount = new AtomicInteger();
        this.mConsumptionHeads = Maps.newConcurrentMap();

        this.mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        this.mManifest = Preconditions.checkNotNull(manifest, "manifest");
        this.mTimeWindowStopwatch = Preconditions.checkNotNull(manifestTimeWindowStopwatch, "timeWindowStopWatch");
        this.mLiveStreamingPlaybackConfig = Preconditions.checkNotNull(liveStreamingPlaybackConfig, "liveStreamingPlaybackConfig");
        this.mLiveStreamingFutureBufferSeconds = liveStreamingFutureBufferSeconds;
        this.mStreamingFutureBufferSeconds = streamingFutureBufferSeconds;
        this.mLiveWindowDuration = liveWindowDuration;
        // The front margin is built once from the config's maximum margin and step, both in
        // nanoseconds.
        this.mLiveDynamicFrontMargin = new LiveDynamicFrontMargin(this.mLiveStreamingPlaybackConfig.getMaxDynamicFrontMargin().getTotalNanoSeconds(),
                this.mLiveStreamingPlaybackConfig.getDynamicFrontMarginStep().getTotalNanoSeconds());
        // The config value is in milliseconds and is read only here, so later config changes do
        // not reach this session.
        this.mLiveFrontMarginForRefreshNanos =
            TimeUnit.MILLISECONDS.toNanos(mLiveStreamingPlaybackConfig.getLiveFrontMarginForRefreshDurationMillis());
        this.mPlayerBindState = Preconditions.checkNotNull(playerBindState, "playerBindState");
        this.mHasProtectionHeaderVerified = new AtomicBoolean(false);

        mKeyRotationState = new KeyRotationState();
        // Fixed for the session's lifetime. It decides whether resolveToMediaTimeWindowBoundary
        // subtracts the availability start time from epoch times.
        mIsUtcTranslationEnabled = mLiveStreamingPlaybackConfig.isUtcTranslationEnabled();
    }

    /**
     * @return The current desired quality setting.
     */
    public @Nonnull MediaQuality getMediaQuality() {
        return mMediaQuality;
    }

    /**
     * @param mediaQuality see {@link MediaQuality}.
     */
    public void setMediaQuality(final @Nonnull MediaQuality mediaQuality) {
        mMediaQuality = Preconditions.checkNotNull(mediaQuality, "mediaQuality");
    }

    /**
     * @return Video quality level override.
     */
    @Nullable
    public QualityLevel getVideoQualityOverride() {
        return mQualityLevel;
    }

    /**
     * @param qualityLevel video quality level override. If set to <code>null</code>,
     *                     the quality is automatically determined.
     */
    public void setVideoQualityOverride(final @Nullable QualityLevel qualityLevel) {
        this.mQualityLevel = qualityLevel;
    }

    /**
     * @return The current desired maximum video <code>ResolutionBand</code>.
     * This value represents the maximum video quality and will limit the quality
     * and resolution to lower values.
     */
    public @Nonnull VideoResolution.ResolutionBand getMaxResolution() {
        return mMaxResolution;
    }

    /**
     * @param resolution see {@link VideoResolution.ResolutionBand}.
     */
    public void setMaxResolution(final @Nonnull VideoResolution.ResolutionBand resolution) {
        mMaxResolution = Preconditions.checkNotNull(resolution, "resolution");
    }

    /**
     * @return <code>true</code> if playback is set to be restricted to buffered content.
     * See {@link #setRestrictPlaybackToBufferedContent}.
     */
    public boolean isPlaybackRestrictedToBufferedContent() {
        return mIsPlaybackRestrictedToBufferedContent;
    }

    /**
     * @param restrict If this is set to <code>true</code>, plays any content within
     *                 the current buffer as returned by <code>StreamBuffer.determineContiguousRange()</code>.
     */
    public void setRestrictPlaybackToBufferedContent(final boolean restrict) {
        mIsPlaybackRestrictedToBufferedContent = restrict;
    }
    
    /**
     * @return true if the WAN card is used for streaming content. 
     */
    public boolean isWANStreamingEnabled() {
        return mIsWANStreamingEnabled;
    }
    
    /**
     * updates whether the current streaming is taking place over the WAN card
     * @param status
     */
    public void setWANStreamingStatus(final boolean status) {
        mIsWANStreamingEnabled = status;
    }

    /**
     * @return the current playback position in nanoseconds.
     */
    public long getPlayPositionInNanos() {
        return mPlayPositionInNanoseconds;
    }

    /**
     * @param playPositionInNanos current playback position in nanoseconds.
     */
    public void setPlayPositionInNanos(final long playPositionInNanos) {
        this.mPlayPositionInNanoseconds = playPositionInNanos;
    }

    /**
     * @return the minimum quality level determined to be sustainable
     */
    @Nullable
    public QualityLevel getSustainableQualityLevel() {
        return mSustainableQualityLevel;
    }

    /**
     * @param qualityLevel
     *            The minimum quality level determined to be sustainable.
     */
    public void setSustainableQualityLevel(final @Nullable QualityLevel qualityLevel) {
        mSustainableQualityLevel = qualityLevel;
    }
    
    @Nonnull
    public PlayerBindState getPlayerBindState() {
        return mPlayerBindState;
    }
    
    /**
     * Controls the quality level cap logic
     */
    public boolean shouldUseQualityCap() {
        // The quality cap applies in every bind state except ATTACHED_LOADED.
        return !(mPlayerBindState == PlayerBindState.ATTACHED_LOADED);
    }
    
    /**
     * Notification from the player when bind state changes and quality level cap should be changed
     */
    public void notifyPlayerBindStateChanged(@Nonnull final PlayerBindState playerBindState) {
        mPlayerBindState = Preconditions.checkNotNull(playerBindState, "playerBindState");
    }
    
    @Nullable
    public ProtectionHeader getVideoProtectionHeader() {
        return mProtectionHeader.get();
    }

    /**
     * Only the call whose compareAndSet succeeds initializes key rotation. A null header still
     * succeeds, so the reference stays null and initialize can run again on a later call.
     */
    public void setProtectionHeaderIfUnset(@Nullable final ProtectionHeader header,
                                           @Nullable final ProtectionHeader fallbackPsshData)
        throws IOException {
        if (mProtectionHeader.compareAndSet(null, header)) {
            mKeyRotationState.initialize(header, fallbackPsshData);
        }
    }

    /**
     * Allows changing the protection header once the session is initialized.
     * @param initData new protection header.
     * @param fallbackPsshData data to use for fallback, or null if not available.
     */
    public void updateProtectionHeader(@Nullable final ProtectionHeader initData,
                                       @Nullable final ProtectionHeader fallbackPsshData)
        throws IOException {
        // A null initData makes this a no-op, even when fallbackPsshData is given.
        if (initData != null) {
            // The header is replaced before updatePssh runs, so if updatePssh throws, the new
            // header stays in place.
            mProtectionHeader.set(initData);
            mKeyRotationState.updatePssh(initData, fallbackPsshData);
        }
    }

    public AtomicInteger getConcurrentFragmentRepairCount() {
        return mConcurrentFragmentRepairCount;
    }

    @Nonnull
    public KeyRotationState getKeyRotationState() {
        return mKeyRotationState;
    }

    /**
     * @return The epoch time (UTC) when the content's represented time window starts, in milliseconds.
     * This is an absolute offset (from the epoch), not a relative one (from the manifest
     * availability start time).
     *
     * A time window is defined as the time between the current media time and (currentMediaTime - timeShiftBuffer)
     *
     * This method is only useful if this is a live content.
     *
     * @throws ContentException
     */
    public long getEpochUTCTimeWindowStartMillis() throws ContentException {
        // Throws IllegalStateException for non-live streams, before any manifest time is read.
        Preconditions.checkState(mVideoSpecification.isLiveStream(),
                "May not call getEpochUTCTimeWindowStartMillis on non-live stream");

        /* All time values must be offset by the manifest availability start time if non-zero. */
        final long availabilityStartTimeMillis = getManifestAvailabilityStartTimeMillis();
        // Example: availability start 1,000,000 ms and a window start of 5,000,000,000 ns give
        // 1,005,000 ms. The nanoseconds are truncated to whole milliseconds.
        final long mediaTimeWindowStart = this.getMediaTimeWindowStartNanos();
        final long absoluteTimeWindowStart =
                availabilityStartTimeMillis + TimeUnit.NANOSECONDS.toMillis(mediaTimeWindowStart);

        return absoluteTimeWindowStart;
    }


    /**
     * This method computes the available timeshift buffer duration for given time interval.
     * A time window is defined as the time between the current media time and (currentMediaTime - timeShiftBuffer)
     *
     * @return start of the media time window in nanoseconds
     */
    public long getMediaTimeWindowStartNanos() {
    	// Only live streams with a dynamic manifest get a computed start. Everything else uses the
    	// manifest start time as is.
    	if (mVideoSpecification.isLiveStream() && this.mManifest.isDynamic()) {
    		Preconditions.checkState(this.mLiveWindowDuration != null,
    				"Live streaming content session should have a live window controller");
    		
            // Computed start based on manifest and time window
            final long mediaTimeWindowStartNanosBasedOnManifest = getMediaTimeWindowStartNanosBasedOnManifest();

            // Computed end of the window
            final long mediaTimeWindowEndNanos = getMediaTimeWindowEndNanos();
           
            // Start based on time window
            final long mediaTimeWindowStartNanosBasedOnWindow = mediaTimeWindowEndNanos
                    - TimeUnit.MILLISECONDS.toNanos(mLiveWindowDuration.getRestrictedDurationMillis());

            /*
             * If the window is smaller than the minimum allowed window, then compute the start based
             * on the end of the window and the minimum allowed window
             */
            final long mediaTimeWindowStartNanosBasedOnMinimumduration = mediaTimeWindowEndNanos
                    - TimeUnit.SECONDS.toNanos(mLiveStreamingPlaybackConfig.getLiveStreamingMinTimeWindowDurationSeconds());

            // Use the eventual start of the window based on the manifest
            final long computedStartNanos = Math.max(
            		mediaTimeWindowStartNanosBasedOnManifest,
            		Math.min(mediaTimeWindowStartNanosBasedOnWindow,
            		mediaTimeWindowStartNanosBasedOnMinimumduration));

            // The start is max(manifestStart, min(endMinusRestricted, endMinusMinimum)). The min
            // picks the longer of the two windows, and the max keeps the start from going before
            // the manifest-based start. Example: end 3600 s, restricted 1800 s and minimum 60 s
            // give min(1800 s, 3540 s) = 1800 s; a manifest-based start of 2000 s then wins,
            // giving 2000 s.
            PlayerDLog.devf("mediaTimeWindowStartNanosBasedOnManifest start: %d  end : %d  computedstart: %d",
                    mediaTimeWindowStartNanosBasedOnManifest,
                    mediaTimeWindowEndNanos,
                    computedStartNanos);
            return computedStartNanos;

        }

        return this.mManifest.getManifestStartTime().getTotalNanoSeconds();
    }

    /**
     * This method computes the available timeshift buffer duration
     * @return start of the manifest media time window in nanoseconds.
     */
    private long getMediaTimeWindowStartNanosBasedOnManifest() {
        // For static manifests this is just the manifest start time.
        final long manifestStartTimeNanos = this.mManifest.getManifestStartTime().getTotalNanoSeconds();
        if (!this.mManifest.isDynamic()) {
            return manifestStartTimeNanos;
        }

        final long manifestEndNanos = mManifest.getManifestEndTime().getTotalNanoSeconds();
        final long timeShiftBufferNanos = mManifest.getTimeshiftBufferDuration().getTotalNanoSeconds();
        final long elapsedNanos = mTimeWindowStopwatch.elapsed(TimeUnit.NANOSECONDS);

        // The base is max(end - timeShiftBuffer, start). The stopwatch time always moves it
        // forward, and the refresh margin is added only when base + margin is still before the
        // manifest end. Example: start 0, end 100 s, buffer 30 s and margin 5 s give a base of 70
        // s; 75 s < 100 s, so 10 s elapsed gives 85 s.
        final long computedStartNanos =
        		Math.max(
                        manifestEndNanos - timeShiftBufferNanos,
                        manifestStartTimeNanos)
                + ((Math.max(manifestEndNanos - timeShiftBufferNanos, manifestStartTimeNanos)
                        + mLiveFrontMarginForRefreshNanos
                        < manifestEndNanos)? elapsedNanos + mLiveFrontMarginForRefreshNanos : elapsedNanos);
 
        PlayerDLog.devf("manifestEndNanos: " + manifestEndNanos + " " //
                        + "timeShiftBufferNanos: " + timeShiftBufferNanos + " " //
                        + "elapsedNanos: " + elapsedNanos + " "
                        + "manifestStartTimeNanos: " + manifestStartTimeNanos + " "
                        + "max(manifestend-timeShiftBuffer,manifeststart): "
                        + Math.max(manifestEndNanos - timeShiftBufferNanos, manifestStartTimeNanos) + " "
                        + "computedStartNanos: " + computedStartNanos);

        return computedStartNanos;
    }

    /**
     * @return The epoch time (UTC) when the content's represented time window ends, in milliseconds.
     * This is an absolute offset (from the epoch), not a relative one (from the manifest
     * availability start time).
     * <p>
     * A time window is defined as the time between the current media time and (currentMediaTime - timeShiftBuffer)
     *
     * @throws ContentException
     */
    public long getEpochUTCTimeWindowEndMillis() throws ContentException {
        // Throws IllegalStateException for non-live streams.
        Preconditions.checkState(mVideoSpecification.isLiveStream(),
                "May not call getEpochUTCTimeWindowEndMillis on non-live stream");
    	
        /* All time values must be offset by the manifest start time if non-zero. */
        final long mediaTimeWindowEnd = this.getMediaTimeWindowEndNanos();
        final long availabilityStartTimeMillis = this.getManifestAvailabilityStartTimeMillis();
        // Same conversion as the window start: availability start in milliseconds plus the media
        // end time truncated to milliseconds.
        final long absoluteTimeWindowEnd =
            availabilityStartTimeMillis + TimeUnit.NANOSECONDS.toMillis(mediaTimeWindowEnd);

        return absoluteTimeWindowEnd;
    }

    public long getLiveStreamingFutureBufferSeconds() {
        return mLiveStreamingFutureBufferSeconds;
    }

    /**
     * Method to determine the future buffer for dynamic live.
     * Computes future buffer based on the configured future buffer and adjusts dynamically based on playpos in future
     * @return
     */
    public long getLiveDynamicFutureBufferSeconds() {
        // Example: window end 100 s, live future buffer 10 s, play position 90 s and front margin
        // 5 s give 15 s, which stays under a 30 s streaming cap. The result can be negative when
        // the play position is ahead, and toSeconds truncates toward zero.
        long liveStreamingFutureBufferNanos = getMediaTimeWindowEndNanos() + TimeUnit.SECONDS.toNanos(mLiveStreamingFutureBufferSeconds);
        long restrictedFutureBufferForLimitNanos = TimeUnit.SECONDS.toNanos(mStreamingFutureBufferSeconds);
        long effectiveFutureBufferNanos =
                Math.min(restrictedFutureBufferForLimitNanos, liveStreamingFutureBufferNanos - mPlayPositionInNanoseconds - mLiveDynamicFrontMargin.getCurrentFrontMarginNanos());
        return TimeUnit.NANOSECONDS.toSeconds(effectiveFutureBufferNanos);
    }

    /**
     * A time window is defined as the time between the current media time and (currentMediaTime - timeShiftBuffer)
     * @return The end of the media time window in nanoseconds. The end of the time window is the current (latest)
     * media time. If the value returned is 0, then the time window is not defined.
     * If this is not a live session the time window end is the last media position in nanoseconds.
     */
    public long getMediaTimeWindowEndNanos() {
    	// For non-live content the end is exactly the manifest end time, with no 1 ns adjustment.
    	if (!mVideoSpecification.isLiveStream()) {
            return this.mManifest.getManifestEndTime().getTotalNanoSeconds();
        }
    	
        final long manifestMediaTimeWindowEndNanos = this.mManifest.getManifestEndTime().getTotalNanoSeconds();

        /* If this is a dynamic manifest, manifest times are relative. That is, the first fragment
         * in the manifest starts at time 0. Thus, the availability start time must be added back on.
         */
        if (this.mManifest.isDynamic()) {
            /* The dynamic window-end is derived from the live fragment mean and the wall-clock time.
             * The goal is to return the "live" media position (play position is a different story and
             * can stray from this with seek, etc).
             * The live fragment mean time is often duplicated and/or lower than the actual last-fragment
             * time. This results in the live window-end lagging behind the actual live edge. This difference
             * from live-fragment to live-time is known as the *live-drift*. To help this issue, the more
             * complex dynamic "live" window-end is calculated from the last known live fragment and then
             * adjusted to account for wall-clock drift.
             */
            final long liveDriftGoalNanos =
            		this.mManifest.getSuggestedFrontMargin().getTotalNanoSeconds();

        	// Update the live start time based on the elapsed time to keep up with "live" being in the past.
            final long liveStartTimeElapsedDriftNanos =
                    manifestMediaTimeWindowEndNanos +
                            this.mTimeWindowStopwatch.elapsed(TimeUnit.NANOSECONDS) -
                            liveDriftGoalNanos -
                            TimeUnit.SECONDS.toNanos(mLiveStreamingFutureBufferSeconds);
            
            // Current time is taken from the time window stopwatch
            return Math.max(
            		0,
            		Math.min(manifestMediaTimeWindowEndNanos - liveDriftGoalNanos, liveStartTimeElapsedDriftNanos));

            
        }
        // For a live stream with a static manifest, the end is 1 ns before the manifest end, so it
        // stays inside the last position. It is floored at 0 when the manifest end is 0.
        return Math.max(0, manifestMediaTimeWindowEndNanos - 1);  // minus 1 nanosecond
    }

    /**
     * Convert the specified 'time boundary' value to a time within the range expressed by the
     * media timeline.  Time can be specified as media time, that is, the time starting at the
     * timeline start plus or minus the {@code #timeShiftBufferTime}, or as real time, that is,
     * the time starting at real-time plus or minus the  {@code #timeShiftBufferTime}  value.
     * 
     * @param time The time to convert.
     * @param isEpochTime Is this time representative of an Epoch time (UTC), or a media time.
     * @return The closest available value, in presentation nanoseconds, that is available on the media timeline.
     * @throws ContentException 
     */
    public long resolveToMediaTimeWindowBoundary(final long time, final boolean isEpochTime) throws ContentException {
        // Values are relative to zero
        long requestedTime = time;
        // Subtract the available manifest start time if using epoch/UTC time and UTC translation is enabled.
        if (mIsUtcTranslationEnabled && isEpochTime) {
            // The epoch time is taken to be in nanoseconds here. Without UTC translation, an epoch
            // time is used unchanged as a media time.
            final long availabilityStartTimeNanos = TimeUnit.MILLISECONDS.toNanos(getManifestAvailabilityStartTimeMillis());
            requestedTime = time - availabilityStartTimeNanos;
        }
        
        /* Check if the manifest time window is used. This is the case for live-streaming content. */
        final long timeWindowStartNanos = this.getMediaTimeWindowStartNanos();
        
        // Times below the window start are clamped to the start. The end is computed only when the
        // time is not below the start.
        if (requestedTime < timeWindowStartNanos) {
            PlayerDLog.logf("Resolving %d to beginning of time window: %d", requestedTime, timeWindowStartNanos);
        	return timeWindowStartNanos;
        }
        
        // Live-streaming content (will have a time window with an end in the future);
        final long timeWindowEndNanos = this.getMediaTimeWindowEndNanos();
    		
        // Times past the window end are clamped to the end.
        if (requestedTime > timeWindowEndNanos) {
            PlayerDLog.logf("Resolving %d to live: %d", requestedTime, timeWindowEndNanos);
        	return timeWindowEndNanos;
        }
        
        return requestedTime;
    }

    /**
     * Retrieves the manifest's availability start time, in milliseconds.
     *
     * @throws ContentException If the manifest's availability start time is not defined.
     */
    public long getManifestAvailabilityStartTimeMillis() throws ContentException
    {
        final long availabilityStartTimeMillis = this.mManifest.getAvailabilityStartTimeMillis();
        // -1 is the only value treated as "undefined"; other negative values are returned as is.
        if (availabilityStartTimeMillis == -1) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST,
                "Manifest does not have an availability start time");
        }

        return availabilityStartTimeMillis;
    }

    /**
     * @return The manifest's start time, in milliseconds.
     */
    public long getManifestStartTimeMillis() {
        return mManifest.getManifestStartTime().getTotalMilliseconds();
    }

    /**
     * Gets the consumption head position stored for the given key.
     *
     * @param key The key for which the head position is requested.
     * @return The head position for the given key, or {@link #DEFAULT_CONSUMPTION_HEAD} if none was stored.
     */
    public int getConsumptionHead(final int key) {
        if (mConsumptionHeads.containsKey(key)) {
            // No code in this class removes entries, so the key checked by containsKey is still
            // present when get runs.
            return mConsumptionHeads.get(key);
        }

        return DEFAULT_CONSUMPTION_HEAD;
    }

    /**
     * Updates the consumption head position stored for the given key.
     *
     * @param key The key for which the head position is stored.
     * @param value The new head position for the given key.
     */
    public void updateConsumptionHead(final int key, final int value) {
        // Last write wins. Lower values are accepted, so a head can move backwards.
        mConsumptionHeads.put(key, value);
    }

    /** Gets the Live Dynamic Front Margin. */
    public LiveDynamicFrontMargin getLiveDynamicFrontMargin() {
        return mLiveDynamicFrontMargin;
    }

    /** Gets the {@link VideoSpecification}. */
    @Nonnull
    public VideoSpecification getVideoSpecification()
    {
        return mVideoSpecification;
    }
    
    /**
     * Returns the playback session token.
     * 
     * @return the playback session token or <code>null</code> if not session is active.
     */
    @Nullable
    public String getPlaybackSessionToken() {
        return mPlaybackSessionToken;
    }

    /**
     * Sets the playback session token.
     * 
     * @param newSessionToken the playback session token or <code>null</code> if not session is active.
     */
    public void setPlaybackSessionToken(@Nullable final String newSessionToken) {
        mPlaybackSessionToken = newSessionToken;
    }

    /**
     * Updates the state to note that protection header verification has successfully completed.
     * This doesn't clear the previous result, so must be called in the success case only-once.
     */
    public void setProtectionHeaderVerified() {
        // One-way flag: nothing in this class ever resets it to false.
        mHasProtectionHeaderVerified.set(true);
    }

    /**
     * @return {@code true} if protection header verification has successfully completed,
     *         {@code false} otherwise.
     */
    public boolean hasProtectionHeaderVerified() {
        return mHasProtectionHeaderVerified.get();
    }
}
