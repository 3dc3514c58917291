/*
 * Plays one still image as if it were a fixed-length video, driven by a countdown timer instead of
 * decoded frames. prepareAsync records the duration, loads the timer with it and downloads the
 * image on the executor; the download pushes the decoded Drawable onto a deque shared with the UI
 * thread and moves the state tracker to PREPARED, or to ERRORED on failure. start shows the image
 * on the UI thread and starts the timer, whose expiry moves the tracker to COMPLETED. Every
 * transition goes through mStateTracker, whose listener turns old/new state pairs into playback
 * events. The reported position is the duration minus the timer's remaining time.
 */
package com.amazon.avod.media.playback.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.framework.util.UrlUtils;
import com.amazon.avod.media.playback.PlaybackDataSource;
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
import com.amazon.avod.media.playback.util.VideoRegionRules;
import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.LiveEventInfo;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.subtitles.SubtitlesListener;
import com.amazon.avod.threading.PausableCountDownTimer;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Plays an image as if it were a video stream using the PlaybackEventListener interface.
 *
 * <p><b>State Transitions</b>
 * <ul>
 * <li>After prepareAsync(...) is called the state transitions to PREPARING.</li>
 * <li>Since there is no buffering we go directly to PREPARED when downloading is complete.</li>
 * <li>After calling start(), the state transitions to PLAYING.</li>
 * <li>Since there is no buffering we may go directly from PLAYING to SEEKING.</li>
 * </ul>
 */
public class ImageVideoPlayer extends VideoPlayerBase {
    /**
     * Returned for both auxiliary-content durations, because this player has no auxiliary content.
     */
    private static final long DEFAULT_DURATION = 0L;

    /**
     * Used only by start, so that the view changes there run on the UI thread.
     */
    private final Handler mUiHandler;
    /**
     * Holds the remaining playback time, which getCurrentPosition subtracts from the duration.
     * prepareAsync and seekTo load it, start starts it, and its completion callback ends playback.
     */
    private final PausableCountDownTimer mCountdownTimer;

    private final ImageView mImageView;
    private final ExecutorService mExecutorService;
    private final ZoomCalculator mZoomCalculator;
    /**
     * Written by the download thread and read by the UI runnable in start, so every access
     * synchronizes on the deque itself.
     */
    private final ArrayDeque<Drawable> mDrawables;
    /**
     * Must be set through setRenderingSettings before start. If it is still null,
     * terminatePlayback has no parent view to remove the image from.
     */
    private VideoRenderingSettings mRenderingSettings;
    private final GenericVideoPlayerStateTracker mStateTracker;
    /**
     * DOWNLOADED for a local URL and STREAMING otherwise. It is passed to notifyPrepared on the
     * PREPARING to PREPARED transition.
     */
    private PlaybackDataSource mInitialDataSource;
    /**
     * Assigned in prepareAsync. Every position and duration getter dereferences it, so calling
     * them earlier throws NullPointerException.
     */
    private TimeSpan mDuration;
    private PlaybackZoomLevel mZoomLevel = PlaybackZoomLevel.NO_ZOOM;
    /**
     * Must be set before any change to ERRORED, because the state listener checks it is non-null
     * before reporting it.
     */
    private MediaErrorCode mLastError = null;
    /**
     * Reported to listeners in onSeekStart for the seek that stored it.
     */
    private TimeSpan mSeekToPosition;

    /**
     * Create a new ImageVideoPlayer.
     *
     * @param mediaSystemSharedContext The media system context.
     */
    @Inject
    public ImageVideoPlayer(@Nonnull final MediaSystemSharedContext mediaSystemSharedContext) {
        // Builds every collaborator from the shared media context. The ImageView is created with
        // the application context, not an activity.
        this(Handlers.getUIHandler(),
             new PlaybackListenerProxy(),
             new PausableCountDownTimer(),
             new ImageView(mediaSystemSharedContext.getAppContext()),
             mediaSystemSharedContext.getExecutorService(),
             new ZoomCalculator(mediaSystemSharedContext.getDeviceConfiguration()),
             new GenericVideoPlayerStateTracker());
    }

    /**
     * Takes every collaborator as a parameter, so each can be supplied directly.
     */
    ImageVideoPlayer(@Nonnull final Handler uiHandler,
                     @Nonnull final PlaybackListenerProxy eventProxy,
                     @Nonnull final PausableCountDownTimer countdownTimer,
                     @Nonnull final ImageView imageView,
                     @Nonnull final ExecutorService executorService,
                     @Nonnull final ZoomCalculator zoomCalculator,
                     @Nonnull final GenericVideoPlayerStateTracker stateTracker) {
        super(eventProxy);
        mUiHandler = uiHandler;
        mCountdownTimer = countdownTimer;
        mImageView = imageView;
        mExecutorService = executorService;
        mZoomCalculator = zoomCalculator;
        mDrawables = new ArrayDeque<>();
        mStateTracker = stateTracker;
        // Instance field initializers run after super() returns and before this body, so
        // mStateChangeListener is already assigned here. The delegate is built on the same
        // executor that runs the image download.
        mStateTracker.setListener(new GenericVideoPlayerStateTracker.AsynchronousStateChangeListenerDelegate(executorService, mStateChangeListener));

        // FIT_XY stretches the drawable to fill whatever bounds applyVideoDimensions gives the
        // view.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void start() {
        // Throws NullPointerException with this message if rendering settings were never set.
        Preconditions.checkNotNull(mRenderingSettings, "setRenderingSettings must be called before starting playback.");
        final ViewGroup viewGroup = mRenderingSettings.getParentView();

        // The view work is posted, but the change to PLAYING below happens at once on the calling
        // thread. So onStart can fire before the image is shown and before the timer runs.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final Drawable oldestDrawable;
                synchronized (mDrawables) {
                    // The download uses addFirst, so peek returns the most recently added
                    // drawable. If the download has not finished, the deque is empty and the view
                    // keeps whatever drawable it already has.
                    oldestDrawable = mDrawables.peek();
                    // Clean up old contents
                    mDrawables.clear();
                }
                if (oldestDrawable != null) {
                    mImageView.setImageDrawable(oldestDrawable);
                }
                applyVideoDimensions();
                // Android throws if a view that already has a parent is added again. This check
                // makes a second start, such as after pause, reuse the attached view.
                if (mImageView.getParent() == null) {
                    viewGroup.addView(mImageView);
                }
                // Each call passes a new callback that moves the tracker to COMPLETED when the
                // countdown ends.
                mCountdownTimer.start(new TimerCompletionCallback());
            }
        });

        mStateTracker.changeState(GenericVideoPlayerState.PLAYING);
    }

    @Override
    public void pause() {
        // Pausing the timer stops the remaining time from shrinking, so the position reported
        // while paused does not advance.
        mCountdownTimer.pause();
        mStateTracker.changeState(GenericVideoPlayerState.PAUSED);
    }

    @Override
    public void seekTo(final long milliseconds) {
        // The target may not be past the end. For example, with a duration of 10000 ms,
        // seekTo(12000) throws IllegalArgumentException.
        Preconditions.checkArgument(mDuration.getTotalMilliseconds() >= milliseconds);
        mSeekToPosition = TimeSpan.fromMilliseconds(milliseconds);
        // SEEKING and then PLAYING are set back to back, so the listener sends onSeekStart
        // immediately followed by onSeekEnd. The player ends in PLAYING even if the seek was made
        // while paused.
        mStateTracker.changeState(GenericVideoPlayerState.SEEKING);
        mCountdownTimer.cancel();
        // The timer is reloaded with the time left after the target. For example, duration 10000
        // and target 4000 give 6000 remaining, so getCurrentPosition yields 10000 - 6000 = 4000.
        mCountdownTimer.set(mDuration.getTotalMilliseconds() - milliseconds);
        mStateTracker.changeState(GenericVideoPlayerState.PLAYING);
    }

    @Override
    public void seekToUTC(final long utcMillis) {
        throw new UnsupportedOperationException(
                "seekToUTC is not supported in ImageVideoPlayer");
    }

    @Override
    public void seekToUTCEncodeTime(final long utcMillis) {
        throw new UnsupportedOperationException(
                "seekToUTCEncodeTime is not supported in ImageVideoPlayer");
    }

    @Override
    public long getCurrentPosition() {
        // The position is the elapsed part of the countdown. For example, a 30000 ms duration with
        // 12000 ms remaining reports 18000.
        return mDuration.getTotalMilliseconds() - mCountdownTimer.getRemainingTime();
    }

    @Override
    public long getCurrentAbsolutePosition() {
        // There is no separate absolute timeline, so this is the same as the relative position.
        return getCurrentPosition();
    }

    @Override
    public long getCurrentPositionUTC() {
        throw new UnsupportedOperationException(
                "getCurrentPositionUTC is not supported in ImageVideoPlayer");
    }

    @Override
    public long getCurrentEncodeTimeUTCMillis() {
        throw new UnsupportedOperationException(
                "getCurrentEncodeTimeUTCMillis is not supported in ImageVideoPlayer");
    }

    @Override
    public long getBufferPosition() {
        // The whole image is present once prepared, so the buffer reaches the end of the duration.
        return mDuration.getTotalMilliseconds();
    }

    @Override
    public long getDuration() {
        return mDuration.getTotalMilliseconds();
    }

    @Override
    @Nonnull
    public PlayerStatistics getPlayerStatistics() {
        return PlayerStatistics.EMPTY_PLAYER_STATS;
    }

    @Override
    @Nonnull
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mExperienceController;
    }

    /**
     * Most operations throw UnsupportedOperationException or IllegalPlayerStateException. Others
     * are no-ops or return empty, absent or null values. setZoomLevel is the one method here that
     * changes player state.
     */
    private final PlaybackExperienceController mExperienceController = new PlaybackExperienceController() {
        @Override
        public void changeAudio(@Nullable final String aavTrackId,
                                @Nullable final AudioFormat audioFormat,
                                @Nullable final String audioLanguage,
                                @Nonnull final String timedTextLanguage,
                                final boolean enableSubtitles) {
            throw new UnsupportedOperationException("ImageVideoPlayer: changeAudio not implemented.");
        }

        @Override
        public void manuallyTriggerFailover(@Nonnull final FailoverType failoverType,
                                            @Nullable final FailoverMode failoverMode) {
            throw new UnsupportedOperationException("ImageVideoPlayer: manuallyTriggerFailover() not implemented.");
        }

        @Override
        public void restart(final PlaybackRestartEvent restartEvent) {
            throw new UnsupportedOperationException(
                    "ImageVideoPlayer: restart() not implemented.");
        }

        @Nonnull
        @Override
        public Optional<String> getAudioTrackId() {
            throw new UnsupportedOperationException("ImageVideoPlayer: getAudioTrackId not implemented.");
        }

        @Nonnull
        @Override
        public Optional<String> getLanguage() {
            throw new UnsupportedOperationException("ImageVideoPlayer: getLanguage not implemented.");
        }

        @Override
        public void changeMediaQuality(final MediaQuality pMediaQuality) {
            throw new UnsupportedOperationException("changeMediaQuality not implemented for ImageVideoPlayer");
        }

        @Override
        public void changeAudioLanguage(@Nonnull final String audioLanguage) {
            //no-op
        }

        @Override
        public void changeMaxResolution(final VideoResolution.ResolutionBand resolutionBand) {
            PlayerDLog.warnf("changeMaxResolution not implemented for AndroidVideoPlayer");
        }

        @Override
        public void setRestrictPlaybackToBufferedContent(final boolean isRestricted) {
            throw new UnsupportedOperationException("setRestrictPlaybackToBufferedContent not implemented for ImageVideoPlayer");
        }

        @Override
        public void setWANStreamingStatus(boolean isEnabled) {
            throw new UnsupportedOperationException("setWANStreamingStatus not implemented for ImageVideoPlayer");
        }

        @Override
        public void setZoomLevel(@Nonnull final PlaybackZoomLevel zoomLevel) {
            // The level is stored before the resize is posted, so the runnable reads the new
            // value. View.post runs applyVideoDimensions on the UI thread.
            mZoomLevel = zoomLevel;
            mImageView.post(new Runnable() {
                @Override public void run() {
                    applyVideoDimensions();
                }
            });
        }

        @Override
        public void registerSubtitleListener(@Nonnull final SubtitlesListener listener) {
        }

        @Override
        public void deregisterSubtitleListener(@Nonnull final SubtitlesListener listener) {
        }

        @Override
        public void startSubtitleDownload(final String partial, final String full) {
        }

        @Override
        public void stopSubtitleDownload() {
        }

        @Override
        public void startForcedNarrativeDownload(final String partial, final String full) {
        }

        @Override
        public void setFailoverZigZagSpeed(final int playbackSpeed) {
        }

        @Override
        public void setHdrStatus(boolean hdrCapable) {
            PlayerDLog.warnf("setHdrStatus not supported in ImageVideoPlayer");
        }

        @Nonnull
        @Override
        public PlaybackZoomLevel getZoomLevel() {
            return mZoomLevel;
        }

        @Override
        public void setPlaybackSpeed(final float playbackSpeed) {
            PlayerDLog.warnf("setPlaybackSpeed not implemented in ImageVideoPlayer");
        }

        @Nonnull
        @Override
        public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() throws IllegalPlayerStateException {
            // Unlike most unsupported calls here, this throws the checked
            // IllegalPlayerStateException declared by the interface.
            throw new IllegalPlayerStateException("getAudioTrackMetadataList not supported in ImageVideoPlayer");
        }

        @Nonnull
        @Override
        public ImmutableSet<AudioFormat> getAudioFormatSet() throws IllegalPlayerStateException {
            return ImmutableSet.of();
        }

        @Override
        @Nonnull
        public Set<String> getAvailableSubtitleLanguageCodes() {
            return Collections.emptySet();
        }

        @Override
        public Set<String> getAvailableAudioLanguages() {
            return Collections.emptySet();
        }

        @Override
        public Optional<String> getCurrentAudioLanguage() {
            return Optional.absent();
        }

        /** {@inheritDoc} */
        @Override
        public long getLiveTimeWindowStartMillis()
        {
            throw new UnsupportedOperationException("getLiveTimeWindowStartMillis not supported");
        }

        /** {@inheritDoc} */
        @Override
        public long getLiveTimeWindowEndMillis()
        {
            throw new UnsupportedOperationException("getLiveTimeWindowEndMillis not supported");
        }

        @Override
        public long convertMediaTimeToUTCMillis(final long mediaTime) {
            throw new UnsupportedOperationException("convertMediaTimeToUTCMillis not supported");
        }

        @Override
        public Optional<LiveEventInfo> getLiveEventInfo() {
            return Optional.absent();
        }

        /** {@inheritDoc} */
        @Override
        public void restrictLiveWindowMillis(long windowSizeMs)
        {
            throw new UnsupportedOperationException("restrictLiveWindowMillis not supported");
        }

        @Override
        public Optional<List<QualityLevel>> getQualityLevelsForGivenAudioStream(@Nonnull final String stream) {
            return Optional.absent();
        }

        @Override
        public void scaleVolume(final float multiplier) {
        }

        @Override
        @Nonnull
        public Optional<AudioQualityLevel> getPrimaryAudioQualityLevel() {
            return Optional.absent();
        }

        @Nonnull
        @Override
        public AudioFormat getCurrentAudioFormat() throws IllegalPlayerStateException {
            return AudioFormat.DEFAULT;
        }

        @Nonnull
        @Override
        public VideoConfig getVideoConfig() throws IllegalPlayerStateException {
            throw new UnsupportedOperationException("getVideoConfig() not supported for ImageVideoPlayer!");
        }

        @Override
        public void setVideoPlayerInBackground(final boolean isInBackground) {
            throw new UnsupportedOperationException("setVideoPlayerInBackground is not supported");
        }

        @Override
        @Nullable
        public PlaybackMediaEventReporters getAloysiusReporter() {
            // Annotated @Nullable, so callers must handle the absence of a reporter.
            return null;
        }

        @Override
        public void setVideoRegion(@Nonnull final VideoRegionRules videoRegionRules) {
            throw new UnsupportedOperationException("setVideoRegion is not supported in Image Video Player");
        }

        @Nonnull
        @Override
        public VideoRegion getVideoRegion() {
            throw new UnsupportedOperationException("getVideoRegion is not supported in Image Video Player");
        }

        @Nullable
        @Override
        public TimeShiftPolicy getTimeShiftPolicy() throws IllegalPlayerStateException {
            return null;
        }

        @Override
        public boolean isStreamingSubtitlesSupported() {
            return false;
        }

        @Override
        public void onSubtitlesCallbackComplete() {
        }

        @Override
        public boolean hasSingleTrackAudioAuxCard() {
            return false;
        }

        @Nonnull
        @Override
        public VideoPlaybackEngine getVideoPlaybackEngine() throws IllegalPlayerStateException {
            throw new UnsupportedOperationException("getVideoPlaybackEngine not supported");
        }
    };

    @Nonnull
    final GenericVideoPlayerStateTracker.StateChangeListener mStateChangeListener = new GenericVideoPlayerStateTracker.StateChangeListener() {
        @Override
        public void onStateChange(@Nonnull final GenericVideoPlayerState oldState,
                                  @Nonnull final GenericVideoPlayerState newState) {
            // A position snapshot is taken for every transition. It calls getCurrentPosition, so
            // it relies on mDuration having been set.
            PlaybackEventContext playbackEventContext = new PlaybackEventContext(getCurrentPosition(),
                    PlaybackEventContext.PlayerType.IMAGE_PLAYER);

            switch (newState) {
                case UNINITIALIZED:
                case PREPARING:
                    break; // These states indicate that the stream is initializing.
                case PREPARED:
                    // notifyPrepared fires only when PREPARED follows PREPARING, the path the
                    // download takes.
                    if (oldState == GenericVideoPlayerState.PREPARING) {
                        notifyPrepared(mInitialDataSource);
                    }
                    break;
                case PLAYING:
                    // PREPARED leads to onStart, SEEKING to onSeekEnd and PAUSED to onResume.
                    // Entering PLAYING from any other state sends no event.
                    if (oldState == GenericVideoPlayerState.PREPARED) {
                        getEventProxy().onStart(playbackEventContext);
                    } else if (oldState == GenericVideoPlayerState.SEEKING) {
                        getEventProxy().onSeekEnd(playbackEventContext);
                    } else if (oldState == GenericVideoPlayerState.PAUSED) {
                        getEventProxy().onResume(playbackEventContext);
                    }
                    break;
                case PAUSED:
                    getEventProxy().onPause(playbackEventContext);
                    break;
                case BUFFERING:
                    // No code path in this class requests BUFFERING. Reaching it throws.
                    throw new IllegalStateException("ImageVideoPlayer should never buffer.");
                case SEEKING:
                    getEventProxy().onSeekStart(mSeekToPosition, playbackEventContext);
                    break;
                case ERRORED:
                    // Both error paths in the download runnable call setLastError before
                    // requesting ERRORED, which satisfies this check.
                    Preconditions.checkState(mLastError != null);
                    notifyError(mLastError);
                    break;
                case COMPLETED:
                    // Reached when the countdown timer's completion callback runs.
                    notifyCompleted();
                    break;
                case TERMINATED:
                    // Terminated means the stop transition has been completed.
                    getEventProxy().onStop(playbackEventContext);
                    break;
                default:
                    throw new IllegalStateException("ImageVideoPlayer transitioned to an unknown state.");
            }
        }
    };

    @Override
    public void prepareAsync(@Nonnull final VideoSpecification videoSpecification,
                             @Nullable final File downloadCacheDirectory) throws MediaException {

        // Must come before the PREPARING change, because the listener reads getCurrentPosition and
        // therefore mDuration. A specification without a duration throws NullPointerException
        // here.
        mDuration = Preconditions.checkNotNull(videoSpecification.getDuration());
        mStateTracker.changeState(GenericVideoPlayerState.PREPARING);
        // Loading the full duration makes the starting position zero. For example, 10000 minus
        // 10000 remaining gives 0.
        mCountdownTimer.set(mDuration.getTotalMilliseconds());

        URL url = null;
        try {
            url = new URL(videoSpecification.getUrl());
            // UrlUtils decides locality. The result only chooses the data source reported to
            // notifyPrepared.
            mInitialDataSource = UrlUtils.isLocal(url) ?
                                 PlaybackDataSource.DOWNLOADED :
                                 PlaybackDataSource.STREAMING;
        } catch (final MalformedURLException exception) {
            // A bad URL is thrown to the caller after the state is already PREPARING, and no
            // download is started.
            throw new GenericMediaException(exception, StandardErrorCode.IMAGE_VIDEO_PLAYER_ERROR);
        }

        // The download and decoding run on the executor, so prepareAsync returns without waiting
        // for the image.
        mExecutorService.execute(new ImageDownloadRunnable(url));
    }

    /**
     * Fetches and decodes the image once. On success it leaves the tracker in PREPARED, and on any
     * failure it sets an error and leaves it in ERRORED.
     */
    private class ImageDownloadRunnable implements Runnable {
        private final URL url;

        public ImageDownloadRunnable(@Nonnull final URL url) {
            this.url = url;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                URLConnection connection = this.url.openConnection();
                connection.connect();
                inputStream = connection.getInputStream();
                // Drawable.createFromStream returns null for data it cannot decode. That case is
                // reported as IMAGE_VIDEO_PLAYER_ERROR, while an IOException from the connection
                // is reported as NETWORK_ERROR.
                final Drawable drawable = Drawable.createFromStream(inputStream, null);
                if (drawable == null) {
                    // The error is recorded before the state change so the listener's non-null
                    // check on mLastError passes.
                    setLastError(StandardErrorCode.IMAGE_VIDEO_PLAYER_ERROR);
                    mStateTracker.changeState(GenericVideoPlayerState.ERRORED);
                    return;
                }
                synchronized (mDrawables) {
                    // addFirst puts the newest image at the head, where start reads it with peek.
                    mDrawables.addFirst(drawable);
                }
                mStateTracker.changeState(GenericVideoPlayerState.PREPARED);
            } catch (final IOException ex) {
                // Any failure while fetching the image is reported as a network error.
                setLastError(StandardErrorCode.NETWORK_ERROR);
                mStateTracker.changeState(GenericVideoPlayerState.ERRORED);
            } finally {
                // Guava's closeQuietly accepts a null stream, for a connection that failed before
                // opening, and swallows close errors.
                Closeables.closeQuietly(inputStream);
            }
        }
    }

    @Override
    public void terminatePlayback(final boolean releaseResources, @Nullable final MediaException mediaException) {
        // The timer is cancelled first so its completion callback cannot fire COMPLETED after
        // termination.
        mCountdownTimer.cancel();
        // The listener reports this as onStop.
        mStateTracker.changeState(GenericVideoPlayerState.TERMINATED);
        // start is the only place the view is added, and it requires rendering settings. Without
        // them there is nothing to remove.
        if (mRenderingSettings != null) {
            final ViewGroup parentViewGroup = mRenderingSettings.getParentView();
            // Posting to the parent view runs the removal on the UI thread.
            parentViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    parentViewGroup.removeView(mImageView);
                }
            });
        }
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings videoRenderingSettings) {
        // A null argument throws NullPointerException with the message "settings".
        mRenderingSettings = Preconditions.checkNotNull(videoRenderingSettings, "settings");
    }

    /**
     * Sizes the ImageView to the image's intrinsic size, or to the zoom calculator's region for
     * the current level, and centers it in the parent. It touches the view, so both callers run it
     * from posted UI-thread runnables.
     */
    void applyVideoDimensions() {
        Drawable drawable = mImageView.getDrawable();
        // Before an image is shown there is nothing to measure, so the layout is left unchanged.
        if (drawable == null) {
            return;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // With NO_ZOOM the intrinsic size is kept. Otherwise the calculator is first initialized
        // with the image resolution and then asked for the region matching the current zoom level.
        if (mZoomLevel != PlaybackZoomLevel.NO_ZOOM) {
            mZoomCalculator.initialize(new VideoResolution(width, height));
            final VideoRegion viewResolution = mZoomCalculator.getVideoRegion(mZoomLevel);
            width = viewResolution.getWidth();
            height = viewResolution.getHeight();
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageView.setLayoutParams(lp);
    }

    /**
     * Must be called before a change to ERRORED, because the listener reports this value.
     */
    void setLastError(@Nonnull final MediaErrorCode error) {
        mLastError = error;
    }

    @Override
    public long getAuxContentDuration() {
        return DEFAULT_DURATION;
    }

    @Override
    public int getBufferPercentage() {
        // The image is fully loaded by the time it can play, so buffering is reported as complete.
        return 100;
    }

    @Override
    public long getElapsedAuxDuration() {
        return DEFAULT_DURATION;
    }

    /**
     * Passed to the countdown timer on each start. When the countdown ends it moves the tracker to
     * COMPLETED, which the listener turns into notifyCompleted.
     */
    private class TimerCompletionCallback implements Runnable {
        @Override
        public void run() {
            mStateTracker.changeState(GenericVideoPlayerState.COMPLETED);
        }
    }
}
