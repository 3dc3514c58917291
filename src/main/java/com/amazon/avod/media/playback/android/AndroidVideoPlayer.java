/*
 * Plays a video through a wrapped Android media player and turns that player's state changes into
 * the playback events that the rest of the framework listens for. Callers drive it through
 * prepareAsync, setRenderingSettings, start, pause, seekTo and terminatePlayback. The experience
 * controller exposes zoom, region, volume and surface switching, and answers most stream features
 * with empty values, warnings or UnsupportedOperationException. A one-permit semaphore links
 * surface creation to preparation: a CREATE request takes the permit, the surface creation
 * callback returns it, and the PREPARED handler waits for it before sizing the video and reporting
 * readiness. Size changes, zoom changes, layout changes and preparation all lead into
 * applyVideoDimensions, which resizes the surface for the current zoom level.
 */
package com.amazon.avod.media.playback.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerState;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerStateTracker;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.media.playback.util.VideoRegionBuilder;
import com.amazon.avod.media.playback.util.VideoRegionRules;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.LiveEventInfo;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.subtitles.SubtitlesListener;
import com.amazon.avod.playbackclient.displaymode.LayoutUpdater;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * An implementation of {@link VideoPlayerBase} backed by an Android MediaPlayer.
 */
public class AndroidVideoPlayer extends VideoPlayerBase {
    /**
     * Upper bound on how long the PREPARED handler waits for the surface permit. After this, it
     * logs a warning, sizes the video and reports readiness anyway.
     */
    private static final int SURFACE_CREATION_TIMEOUT_SECONDS = 5;
    /**
     * Value returned by both auxiliary content duration getters; this player never tracks those
     * durations.
     */
    private static final long DEFAULT_DURATION = 0;

    private final DeviceConfiguration mDeviceConfiguration;
    private final StatefulAndroidMediaPlayer mMediaPlayer;
    private final AndroidVideoSurface mSurface;
    private final ZoomCalculator mZoomCalculator;
    /**
     * Single-thread pool built by the public constructor. It is handed to the state-change
     * delegate and shut down in terminatePlayback.
     */
    private final ExecutorService mCallbackExecutor;
    /**
     * Starts with one permit. A CREATE rendering request takes it and the surface creation
     * callback returns it, so a waiter in the PREPARED handler blocks only while a created surface
     * is still pending.
     */
    private final Semaphore mSurfaceSemaphore;

    /**
     * Read once at construction. When true, a CREATE request also tracks parent layout changes and
     * passes the parent view to the zoom calculator.
     */
    private final boolean mIsDynamicVideoSurfaceResizeEnabled;

    /**
     * Assigned only when dynamic resize is on; terminatePlayback uses it to unregister from the
     * parent view.
     */
    private VideoSurfaceUpdater mVideoSurfaceUpdater;
    private ViewGroup mParentViewGroup;

    /**
     * Remembered by seekTo so that the SEEKING state event can report where the seek was aimed.
     */
    private TimeSpan mSeekToPosition;
    private PlaybackZoomLevel mZoomLevel = PlaybackZoomLevel.NATIVE;
    /**
     * Stays null until the first video size callback, and getVideoConfig rejects reads before
     * then.
     */
    private VideoConfig mVideoConfig = null;
    /**
     * Starts as the screen-sized region from the zoom calculator and is replaced whenever
     * setVideoRegion computes a new one.
     */
    private VideoRegion mRegion;

    @Inject
    public AndroidVideoPlayer(final MediaSystemSharedContext systemSharedContext, @Nullable final QOSCommunicationService boundService) {
        // Takes the device configuration from the shared context and delegates to the next
        // constructor.
        this(systemSharedContext, systemSharedContext.getDeviceConfiguration(), boundService);
    }

    public AndroidVideoPlayer(@Nonnull final MediaSystemSharedContext systemSharedContext,
                              @Nonnull final DeviceConfiguration deviceConfiguration,
                              @Nullable final QOSCommunicationService boundService) {
        // Builds the real collaborators: a fresh listener proxy, a media player and a surface on
        // the application context, a one-thread callback executor, and a semaphore with a single
        // permit.
        this(new PlaybackListenerProxy(),
             new StatefulAndroidMediaPlayer(systemSharedContext.getAppContext(), boundService),
             new AndroidVideoSurface(systemSharedContext.getAppContext()),
             ExecutorBuilder.newBuilderFor(AndroidVideoPlayer.class).withFixedThreadPoolSize(1).withProfilerTraceLevel(Profiler.TraceLevel.DEBUG).build(),
             new ZoomCalculator(deviceConfiguration),
             new Semaphore(1),
             deviceConfiguration,
             MediaDefaultConfiguration.getInstance());
    }

    /**
     * Accepts every collaborator directly; both public constructors end up here.
     */
    AndroidVideoPlayer(@Nonnull final PlaybackListenerProxy playbackListenerProxy,
                       @Nonnull final StatefulAndroidMediaPlayer mediaPlayer,
                       @Nonnull final AndroidVideoSurface surface,
                       @Nonnull final ExecutorService executorService,
                       @Nonnull final ZoomCalculator zoomCalculator,
                       @Nonnull final Semaphore semaphore,
                       @Nonnull final DeviceConfiguration deviceConfiguration,
                       @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration) {
        super(playbackListenerProxy);
        mMediaPlayer = mediaPlayer;
        mSurface = surface;
        mZoomCalculator = zoomCalculator;
        mCallbackExecutor = executorService;
        mSurfaceSemaphore = semaphore;
        // The listener fields used here are declared further down. As instance initializers, they
        // run right after super returns, so they are already non-null at this point.
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangeListener);
        // The state listener is wrapped together with the callback executor, the same executor
        // that terminatePlayback later shuts down.
        mMediaPlayer.setStateChangeListener(
                new GenericVideoPlayerStateTracker.AsynchronousStateChangeListenerDelegate(executorService, mStateChangeListener));
        mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        // Gives mRegion a value before any zoom rules arrive, so getVideoRegion has something to
        // return before setVideoRegion runs.
        mRegion = mZoomCalculator.getVideoRegionForScreenSize();
        mDeviceConfiguration = Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration");
        Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration");
        // Copied into a primitive field here, so later changes to the default configuration do not
        // affect this player.
        mIsDynamicVideoSurfaceResizeEnabled = mediaDefaultConfiguration.isDynamicVideoSurfaceResizeEnabled();
    }

    @Override
    public void prepareAsync(@Nonnull final VideoSpecification videoSpecification,
                             @Nonnull final File mediaFile) throws MediaException {
        // Only the specification's URL is used; the media file argument plays no part here.
        final Uri uri = Uri.parse(videoSpecification.getUrl());
        mMediaPlayer.prepareAsync(uri);
    }

    @Override
    public void terminatePlayback(final boolean forced, @Nullable final MediaException error) {
        // The player is stopped first, then the layout listener is removed, the surface destroyed
        // and the executor shut down. The parent view reference is cleared only when a layout
        // listener had been registered.
        mMediaPlayer.stop();
        if (mParentViewGroup != null && mVideoSurfaceUpdater != null) {
            mParentViewGroup.removeOnLayoutChangeListener(mVideoSurfaceUpdater);
            mParentViewGroup = null;
        }
        mSurface.destroy();
        mCallbackExecutor.shutdown();
    }

    @Override
    public long getCurrentPosition() {
        // Delegates to the wrapped player; getCurrentAbsolutePosition below returns this same
        // value.
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getCurrentAbsolutePosition() {
        return getCurrentPosition();
    }

    @Override
    public long getCurrentPositionUTC() {
        // UTC timing is not available from this player; this getter and the encode-time getter
        // always throw.
        throw new UnsupportedOperationException("getCurrentPositionUTC is not supported in AndroidVideoPlayer");
    }

    @Override
    public long getCurrentEncodeTimeUTCMillis() {
        throw new UnsupportedOperationException("getCurrentEncodeTimeUTCMillis is not supported in AndroidVideoPlayer");
    }

    @Override
    public long getBufferPosition() {
        return mMediaPlayer.getBufferPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Nonnull
    @Override
    public PlayerStatistics getPlayerStatistics() {
        // Returns a shared empty statistics constant rather than gathering any figures.
        return PlayerStatistics.EMPTY_PLAYER_STATS;
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer.getBufferPercentage();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void seekTo(final long millisecond) {
        // The wrapped player takes an int, so values above Integer.MAX_VALUE are rejected with
        // IllegalArgumentException. For example, 3,000,000,000 fails here, while 90,000 passes and
        // is cast to 90000.
        Preconditions.checkArgument(millisecond <= Integer.MAX_VALUE, "seek time for AndroidVideoPlayer is out of range");
        // Stored before the seek starts, so the target is already set when the SEEKING state event
        // reads it.
        mSeekToPosition = TimeSpan.fromMilliseconds(millisecond);
        mMediaPlayer.seekTo((int) millisecond);
    }

    @Override
    public void seekToUTC(final long millisecond) {
        throw new UnsupportedOperationException("seekToUTC is not supported in AndroidVideoPlayer");
    }

    @Override
    public void seekToUTCEncodeTime(final long millisecond) {
        throw new UnsupportedOperationException("seekToUTCEncodeTime is not supported in AndroidVideoPlayer");
    }

    @Override
    public long getElapsedAuxDuration() {
        return DEFAULT_DURATION;
    }

    @Override
    public long getAuxContentDuration() {
        return DEFAULT_DURATION;
    }

    @Nonnull
    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mExperienceController;
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings videoRenderingSettings) {
        Preconditions.checkNotNull(videoRenderingSettings, "settings");
        // Chooses how video reaches the screen. CREATE builds a new surface inside the parent
        // view, ATTACH hands an existing surface straight to the player, and AUDIO_ONLY proceeds
        // with no surface. Any other mode throws IllegalStateException.
        switch (videoRenderingSettings.getSurfaceHandlingMode()) {
            case CREATE:
                try {
                    // Blocks until the single permit is free; the permit is given back in the
                    // surface creation callback. If the wait is interrupted, the exception is
                    // logged and creation continues without holding the permit.
                    mSurfaceSemaphore.acquire();
                } catch (final InterruptedException e) {
                    PlayerDLog.exceptionf(e);
                }
                // Remembered so that terminatePlayback can unregister the layout listener from
                // this view.
                mParentViewGroup = videoRenderingSettings.getParentView();
                // With dynamic resize, the parent view is passed to the zoom calculator as a
                // layout override, and a listener recomputes the video dimensions on every parent
                // layout change.
                if (mIsDynamicVideoSurfaceResizeEnabled) {
                    mZoomCalculator.setParentLayoutOverride(mParentViewGroup);
                    mVideoSurfaceUpdater = new VideoSurfaceUpdater();
                    mParentViewGroup.addOnLayoutChangeListener(mVideoSurfaceUpdater);
                }
                // Creation is asynchronous; the permit stays taken until
                // mSurfaceCreationListener.onCreated runs.
                mSurface.createAsync(mParentViewGroup, mSurfaceCreationListener,
                                     videoRenderingSettings.isMediaOverlay(),
                                     videoRenderingSettings.getSystemUIFlags());
                break;
            case ATTACH:
                // ATTACH does not touch the semaphore, so on its own it never delays the PREPARED
                // handler.
                mMediaPlayer.setSurface(videoRenderingSettings.getSurface());
                break;
            case AUDIO_ONLY:
                PlayerDLog.warnf("AndroidVideoPlayer: Audio only surface handling mode, starting without a playback surface");
                break;
            default:
                throw new IllegalStateException(String.format(Locale.US, "Please handle new surface handling mode %s",
                        videoRenderingSettings.getSurfaceHandlingMode().name()));
        }
    }

    /**
     * Handed to callers by getPlaybackExperienceController. It works on this player's fields
     * directly, while its other members return empty values, log warnings or throw
     * UnsupportedOperationException.
     */
    protected final PlaybackExperienceController mExperienceController = new PlaybackExperienceController() {

        @Override
        public void setZoomLevel(@Nonnull final PlaybackZoomLevel zoomLevel) {
            // The new level takes effect at once through applyVideoDimensions, but only while the
            // player is in a playback state. Otherwise it is only stored and used at the next
            // resize.
            mZoomLevel = Preconditions.checkNotNull(zoomLevel, "zoomLevel");
            applyVideoDimensions();
        }

        @Nonnull
        @Override
        public PlaybackZoomLevel getZoomLevel() {
            return mZoomLevel;
        }

        @Nonnull
        @Override
        public VideoConfig getVideoConfig() throws IllegalPlayerStateException {
            // Before the first video size callback, mVideoConfig is null and checkState throws
            // IllegalStateException.
            Preconditions.checkState(mVideoConfig != null, "This method must be called after preparation");

            return mVideoConfig;
        }

        @Override
        public void setVideoPlayerInBackground(final boolean inBackground) {
            throw new UnsupportedOperationException("setVideoPlayerInBackground is not supported " +
                                                    "on the AndroidVideoPlayer. do so through the " +
                                                    "AdPlaybackStateMachine");
        }

        @Override
        public void manuallyTriggerFailover(@Nonnull final FailoverType type, @Nullable final FailoverMode mode) {
            throw new UnsupportedOperationException("AndroidVideoPlayer: manuallyTriggerFailover() not implemented.");
        }

        @Override
        public void restart(final PlaybackRestartEvent newPlaybackEvent) {
            throw new UnsupportedOperationException("AndroidVideoPlayer: restart() not implemented.");
        }

        @Nonnull
        @Override
        public Optional<String> getAudioTrackId() {
            PlayerDLog.warnf("getAudioTrackId is unimplemented.");
            return Optional.absent();
        }

        @Nonnull
        @Override
        public Optional<String> getCurrentAudioLanguage() {
            return Optional.absent();
        }

        @Nonnull
        @Override
        public Optional<String> getLanguage() {
            PlayerDLog.warnf("getLanguage is unimplemented.");
            return Optional.absent();
        }

        @Override
        public void changeAudio(@Nullable final String audioTrackId, @Nullable final AudioFormat audioFormat, @Nullable final String language,
                                @Nonnull final String reason, final boolean reinitialize) {
            PlayerDLog.warnf("changeAudio is unimplemented.");
            // Reports a change from no track to the requested one, followed at once by FAILURE, so
            // listeners waiting on the change still see it finish.
            getEventProxy().onAudioTrackChangeStarted(Optional.<String> absent(), Optional.fromNullable(audioTrackId));
            getEventProxy().onAudioTrackChangeCompleted(AudioTrackChangeListener.Status.FAILURE);
        }

        @Override
        public void changeAudioLanguage(@Nonnull final String newLanguage) {
            //Do Nothing
        }

        @Override
        public void deregisterSubtitleListener(final SubtitlesListener listener) {
            //Do Nothing
        }

        @Override
        public Set<String> getAvailableSubtitleLanguageCodes() {
            return Collections.emptySet();
        }

        @Override
        public void onSubtitlesCallbackComplete() {
            //Do Nothing
        }

        @Override
        public void setHdrStatus(final boolean hdrStatus) {
            PlayerDLog.warnf("setHdrStatus not supported in AndroidVideoPlayer");
        }

        @Override
        public Set<String> getAvailableAudioLanguages() {
            return Collections.emptySet();
        }

        @Override
        public void registerSubtitleListener(final SubtitlesListener listener) {
            //Do Nothing
        }

        @Override
        public boolean isStreamingSubtitlesSupported() {
            return false;
        }

        @Override
        public boolean hasSingleTrackAudioAuxCard() {
            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void changeMediaQuality(final MediaQuality desiredQuality) {
            PlayerDLog.warnf("changeMediaQuality not implemented for AndroidVideoPlayer");
        }

        @Override
        public void changeMaxResolution(final VideoResolution.ResolutionBand maxResolution) {
            PlayerDLog.warnf("changeMaxResolution not implemented for AndroidVideoPlayer");
        }

        @Override
        public void setRestrictPlaybackToBufferedContent(final boolean restrictPlaybackToBufferedContent) {
            PlayerDLog.warnf("setRestrictPlaybackToBufferedContent not implemented for AndroidVideoPlayer");
        }

        @Override
        public void setWANStreamingStatus(final boolean wanStreamingEnabled) {
            PlayerDLog.warnf("setWANStreamingStatus not implemented for AndroidVideoPlayer");
        }

        @Override
        public void setFailoverZigZagSpeed(final int fulfillmentSpeed) {
            //Do Nothing
        }

        @Override
        public long getLiveTimeWindowStartMillis() {
            throw new UnsupportedOperationException("getLiveTimeWindowStartMillis not supported");
        }

        @Override
        public long getLiveTimeWindowEndMillis() {
            throw new UnsupportedOperationException("getLiveTimeWindowEndMillis not supported");
        }

        @Override
        public void restrictLiveWindowMillis(final long millis) {
            throw new UnsupportedOperationException("restrictLiveWindowMillis not supported");
        }

        @Override
        public void setPlaybackSpeed(final float playbackSpeed) {
            PlayerDLog.warnf("setPlaybackSpeed not implemented in AndroidVideoPlayer");
        }

        @Override
        @Nonnull
        public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() {
            return ImmutableList.of();
        }

        @Nonnull
        @Override
        public ImmutableSet<AudioFormat> getAudioFormatSet() throws IllegalPlayerStateException {
            return ImmutableSet.of();
        }

        @Nonnull
        @Override
        public AudioFormat getCurrentAudioFormat() throws IllegalPlayerStateException {
            return AudioFormat.DEFAULT;
        }

        @Override
        public void setVideoRegion(@Nonnull final VideoRegionRules zoomRules) {
            // Detaches the size-change listener, so later size callbacks no longer rebuild
            // mVideoConfig or resize the surface through that path.
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            final int displayWidth = mDeviceConfiguration.getScreenWidth();
            final int displayHeight = mDeviceConfiguration.getScreenHeight();
            // Ratio of the current video's width to its height; for example, 1920 by 1080 gives
            // about 1.78.
            float displayAspectRatio = (float) mMediaPlayer.getVideoWidth() / (float) mMediaPlayer.getVideoHeight();
            // The builder turns the rules into a region for this ratio and the screen size. The
            // result is kept in mRegion and pushed to the surface.
            mRegion = VideoRegionBuilder.fromVideoRegionRules(zoomRules).build(displayAspectRatio, displayWidth, displayHeight);
            mSurface.setVideoRegion(mRegion);
        }

        @Nonnull
        @Override
        public VideoRegion getVideoRegion() {
            return mRegion;
        }

        @Nullable
        @Override
        public PlaybackMediaEventReporters getAloysiusReporter() {
            return null;
        }

        @Nonnull
        @Override
        public Optional<List<QualityLevel>> getQualityLevelsForGivenAudioStream(@Nonnull final String audioStreamId) {
            return Optional.absent();
        }

        @Nonnull
        @Override
        public Optional<AudioQualityLevel> getPrimaryAudioQualityLevel() {
            return Optional.absent();
        }

        @Nonnull
        @Override
        public VideoPlaybackEngine getVideoPlaybackEngine() throws IllegalPlayerStateException {
            throw new UnsupportedOperationException("getVideoPlaybackEngine not supported");
        }

        @Override
        public Optional<LiveEventInfo> getLiveEventInfo() {
            return Optional.absent();
        }

        @Override
        public boolean isVideoTrackRecreationSupported() {
            return true;
        }

        @Override
        public long convertMediaTimeToUTCMillis(final long mediaTimeMillis) {
            throw new UnsupportedOperationException("convertMediaTimeToUTCMillis not supported");
        }

        @Nullable
        @Override
        public TimeShiftPolicy getTimeShiftPolicy() throws IllegalPlayerStateException {
            return null;
        }

        @Override
        public void scaleVolume(final float volume) {
            // Clamps the value into the range 0 to 1 and applies it to both channels. For example,
            // 1.5 becomes 1.0, -0.2 becomes 0.0, and 0.4 is kept.
            final float adjustedVolume = Math.max(0.0f, Math.min(1.0f, volume));
            PlayerDLog.logf("Scaling volume to %s", adjustedVolume);
            mMediaPlayer.setVolume(adjustedVolume, adjustedVolume);
        }

        @Override
        public void startSubtitleDownload(final String startingUrl, final String requestedSubtitleLanguageCode) {
            //Do Nothing
        }

        @Override
        public void stopSubtitleDownload() {
            //Do Nothing
        }

        @Override
        public void startForcedNarrativeDownload(@Nonnull final String forcedNarrativeLocale, @Nonnull final String startingUrl) {
            //Do Nothing
        }

        @Override
        public void changeOutputDisplay(@Nonnull final VideoRenderingSettings videoRenderingSettings) throws PlaybackException {
            // Requires a thread other than the main one, because setRenderingSettings may block in
            // acquire for a CREATE request.
            Preconditions2.checkNotMainThread();
            // The current display is detached before the new settings attach or create another
            // surface.
            mMediaPlayer.setDisplay(null);
            setRenderingSettings(videoRenderingSettings);

        }
    };

    /**
     * Recomputes the surface size from the video's own size and the current zoom level. It is
     * reached from zoom changes, size callbacks, the PREPARED state and parent layout changes.
     */
    private void applyVideoDimensions() {
        // Outside a playback state, the dimensions are not read, so an early zoom change is only
        // stored and applied by a later call.
        if (!mMediaPlayer.getState().isPlayback()) {
            return;
        }
        final int contentWidth;
        final int contentHeight;
        try {
            contentWidth = mMediaPlayer.getVideoWidth();
            contentHeight = mMediaPlayer.getVideoHeight();
        } catch (final IllegalStateException e) {
            PlayerDLog.warnf("MediaPlayer threw unexpected IllegalStateException reading video dimensions: %s, unable to apply video dimensions "
                             + "to video surface", e);
            return;
        }
        PlayerDLog.logf("MediaPlayer content width=%d height=%d", contentWidth, contentHeight);

        // The zoom calculator is reinitialised with the content resolution on every call, so the
        // region follows the latest video size.
        mZoomCalculator.initialize(new VideoResolution(contentWidth, contentHeight));
        final VideoRegion videoRegion = mZoomCalculator.getVideoRegion(mZoomLevel);
        int newStreamWidth = videoRegion.getWidth();
        int newStreamHeight = videoRegion.getHeight();
        PlayerDLog.logf("MediaPlayer zoomed to width=%d height=%d", newStreamWidth, newStreamHeight);

        // Only the surface is resized; the player itself is not given the zoomed size.
        mSurface.setDimensions(newStreamWidth, newStreamHeight);
    }

    protected final GenericVideoPlayerStateTracker.StateChangeListener mStateChangeListener = new GenericVideoPlayerStateTracker.StateChangeListener() {
        @Override
        public void onStateChange(@Nonnull GenericVideoPlayerState oldState, @Nonnull GenericVideoPlayerState newState) {
            // Built once before dispatch, so every event from this transition carries the same
            // position.
            final PlaybackEventContext context = new PlaybackEventContext(getCurrentPosition(), PlaybackEventContext.PlayerType.ANDROID_PLAYER);

            // First pass: the ad-playback callbacks, chosen by the new state alone. The if-chain
            // below then sends the general playback events, often chosen by the old state as well.
            switch (newState) {
                case PREPARED:
                    getEventProxy().onAdPlaybackLoaded();
                    break;
                case PLAYING:
                    getEventProxy().onAdPlaybackPlaying();
                    break;
                case PAUSED:
                case PAUSED_DURING_BUFFERING:
                case BUFFERING:
                    // Pausing, buffering, and pausing while buffering all produce the same
                    // ad-playback callback.
                    getEventProxy().onAdPlaybackPaused();
                    break;
                case COMPLETED:
                    getEventProxy().onAdPlaybackCompleted();
                    break;
                default:
                    break;
            }

            if (newState == GenericVideoPlayerState.COMPLETED) {
                notifyCompleted();
            } else if (newState == GenericVideoPlayerState.PREPARING) {
                getEventProxy().sendBufferStartEvent(PlaybackBufferEventType.INITIAL_LOADING, context, null);
            } else if (newState == GenericVideoPlayerState.PREPARED) {
                try {
                    // Waits for any pending surface creation, so dimensions and readiness are
                    // reported with a surface in place. The permit is released again at once so it
                    // stays free for later requests. After five seconds without it, preparation is
                    // reported anyway.
                    if (mSurfaceSemaphore.tryAcquire(SURFACE_CREATION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                        mSurfaceSemaphore.release();
                    } else {
                        PlayerDLog.warnf("Timed out while waiting for surface (%s seconds)", SURFACE_CREATION_TIMEOUT_SECONDS);
                    }
                } catch (InterruptedException e) {
                    PlayerDLog.warnf("Interrupted while waiting for surface");
                }
                applyVideoDimensions();

                // Readiness is announced only after the dimensions have been applied.
                notifyPrepared(mMediaPlayer.getPlaybackStatus());
            } else if (newState == GenericVideoPlayerState.PLAYING) {
                // The event sent on entering PLAYING depends on the previous state. From PREPARED
                // it is the first start and ends the initial loading buffer; from PAUSED it is a
                // resume; from BUFFERING it ends an unexpected buffer; from SEEKING it ends a
                // seek. Other previous states send nothing here.
                if (oldState == GenericVideoPlayerState.PREPARED) {
                    getEventProxy().onStart(context);
                    getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.INITIAL_LOADING, context);
                    getEventProxy().onStarted(mMediaPlayer.getPlaybackStatus());
                } else if (oldState == GenericVideoPlayerState.PAUSED) {
                    getEventProxy().onResume(context);
                } else if (oldState == GenericVideoPlayerState.BUFFERING) {
                    getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, context);
                } else if (oldState == GenericVideoPlayerState.SEEKING) {
                    getEventProxy().onSeekEnd(context);
                }
            } else if (newState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                // Entering PAUSED_DURING_BUFFERING already reports a pause. For that reason, the
                // PAUSED branch below treats a move from it as the end of the buffering rather
                // than a second pause.
                getEventProxy().onPause(context);
            } else if (newState == GenericVideoPlayerState.PAUSED) {
                if (oldState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                    getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, context);
                } else {
                    getEventProxy().onPause(context);
                }
            } else if (newState == GenericVideoPlayerState.SEEKING) {
                // Uses the target stored by seekTo; before any seekTo call, that target is null.
                getEventProxy().onSeekStart(mSeekToPosition, context);
            } else if (newState == GenericVideoPlayerState.BUFFERING) {
                // Leaving PAUSED_DURING_BUFFERING for BUFFERING reports a start before the new
                // buffer-start event.
                if (oldState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                    getEventProxy().onStart(context);
                }
                getEventProxy().sendBufferStartEvent(PlaybackBufferEventType.UNEXPECTED, context, null);
            } else if (newState == GenericVideoPlayerState.TERMINATED) {
                getEventProxy().onStop(context);
            } else if (newState == GenericVideoPlayerState.ERRORED) {
                // Any move to ERRORED is reported with the generic media player error code.
                notifyError(StandardErrorCode.ANDROID_MEDIAPLAYER_ERROR);
            }
        }
    };

    protected final MediaPlayer.OnVideoSizeChangedListener mSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {
            PlayerDLog.logf("onVideoSizeChanged invoked: w:%d, h:%d", width, height);

            // A non-positive height gives -1 instead of dividing. For example, 1280 by 720 gives
            // about 1.78, while 1280 by 0 gives -1.
            double aspectRatio = (height > 0 ? (double) width / height : -1);
            final VideoResolution videoResolution = new VideoResolution(width, height, aspectRatio);
            // The reported size is used as both resolutions; this is the value getVideoConfig
            // later returns.
            mVideoConfig = new VideoConfig("unkn", videoResolution, videoResolution, null, false, false, false, aspectRatio,
                                           null);
            applyVideoDimensions();
        }
    };

    protected final AndroidVideoSurface.CreationListener mSurfaceCreationListener = new AndroidVideoSurface.CreationListener() {

        @Override
        public void onCreated(SurfaceHolder holder) {
            // Returns the permit taken by the CREATE request, which lets a waiting PREPARED
            // handler continue, then hands the new surface to the player.
            mSurfaceSemaphore.release();
            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void onDestroyed(SurfaceHolder holder) {
            // Detaches the player from the surface as that surface goes away.
            mMediaPlayer.setDisplay(null);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            // Only a report of exactly 100 percent counts, and each such report sends the event.
            if (percent == 100) {
                PlayerDLog.devf("Content file downloaded.");
                getEventProxy().onContentDownloaded();
            }
        }
    };

    /**
     * Layout listener added to the parent view under dynamic resize; each update recomputes the
     * video dimensions for the new layout.
     */
    private class VideoSurfaceUpdater extends LayoutUpdater {

        @Override
        protected void update() {
            applyVideoDimensions();
        }

    }

}
