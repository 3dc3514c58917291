package com.amazon.avod.playbackclient;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.playback.PlaybackContentEventListener;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * Collects the playback metadata reported by playback events and exposes it through a future.
 */
public class PlaybackMetadataFuture implements PlaybackContentEventListener, VideoPresentationEventListener {

    /**
     * The wait timeout defaults to 10 seconds. The terminate flag decides whether termination
     * fails the future.
     */
    static class PlaybackMetadataConfig extends MediaConfigBase {
        private final TimeConfigurationValue mPlaybackMetadataWaitTimeout = newTimeConfigurationValue(
                "playback_playbackMetadataWaitTimeoutSeconds",
                TimeSpan.fromSeconds(10d),
                TimeUnit.SECONDS);
        private final ConfigurationValue<Boolean> mShouldSetExceptionOnTerminated = newBooleanConfigValue(
                "playback_shouldSetExceptionOnTerminated", true);

        private static final class SingletonHolder {
            public static final PlaybackMetadataConfig INSTANCE = new PlaybackMetadataConfig();
        }

        public static PlaybackMetadataConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }

        private PlaybackMetadataConfig() {
        }

        @Nonnull
        public TimeSpan getPlaybackMetadataWaitTimeout() {
            return mPlaybackMetadataWaitTimeout.getValue();
        }

        public boolean shouldSetExceptionOnTerminated() {
            return mShouldSetExceptionOnTerminated.getValue();
        }
    }

    public static class PlaybackMetadata {
        private final ImmutableList<VideoResolution> mAvailableVideoResolutions;
        private final double mVideoFramerateFps;

        public PlaybackMetadata(@Nonnull final VideoResolution[] availableVideoResolutions, final double videoFramerateFps) {
            Preconditions.checkNotNull(availableVideoResolutions, "availableVideoResolutions");
            // The resolutions are copied into an immutable list, so later changes to the caller's
            // array do not reach the stored metadata.
            mAvailableVideoResolutions = ImmutableList.copyOf(availableVideoResolutions);
            mVideoFramerateFps = videoFramerateFps;
        }

        @Nonnull
        public ImmutableList<VideoResolution> getAvailableVideoResolutions() {
            return mAvailableVideoResolutions;
        }

        public double getVideoFramerateFps() {
            return mVideoFramerateFps;
        }
    }

    /**
     * This future is completed once by whichever of metadata, error or termination comes first.
     * Later attempts to complete it have no effect.
     */
    private final SettableFuture<PlaybackMetadata> mInnerFuture;
    private final boolean mShouldSetExceptionOnTerminated;
    private final long mPlaybackMetadataWaitTimeoutMillis;

    public PlaybackMetadataFuture() {
        this(SettableFuture.<PlaybackMetadata>create(), PlaybackMetadataConfig.getInstance());
    }

    PlaybackMetadataFuture(@Nonnull final SettableFuture<PlaybackMetadata> innerFuture,
                           @Nonnull final PlaybackMetadataConfig playbackMetadataConfig) {
        mInnerFuture = Preconditions.checkNotNull(innerFuture, "innerFuture");

        Preconditions.checkNotNull(playbackMetadataConfig, "playbackMetadataConfig");
        // Both settings are read once here, so configuration changes made after construction do
        // not affect this instance.
        mShouldSetExceptionOnTerminated = playbackMetadataConfig.shouldSetExceptionOnTerminated();
        mPlaybackMetadataWaitTimeoutMillis = playbackMetadataConfig.getPlaybackMetadataWaitTimeout().getTotalMilliseconds();
    }

    @Override
    public void onPlaybackResourcesAvailable(final PlaybackResourcesInterface playbackResources) {
    }


    @Override
    public void onPrepared(final VideoPresentation videoPresentation, final PlaybackDataSource source) {
    }

    @Override
    public void onStarted(@Nonnull final VideoPresentation videoPresentation, @Nonnull final PlaybackDataSource source) {
    }

    @Override
    public void onError(final VideoPresentation videoPresentation, final MediaErrorCode errorCode) {
        // An error fails the future with the reportable error text. Any thread blocked in
        // getPlaybackMetadata then gets an ExecutionException wrapping it.
        mInnerFuture.setException(new PlaybackException(errorCode.toReportableString()));
    }

    @Override
    public void onCompletion(final VideoPresentation videoPresentation) {
    }

    @Override
    public void onContentDownloaded() {
    }

    @Override
    public void onTerminated() {
        // Guava's setException returns false if the future is already done, so the warning is
        // logged only when termination arrives before metadata or an error. If the flag is off,
        // termination leaves the future pending, and callers wait out the timeout.
        if (mShouldSetExceptionOnTerminated && mInnerFuture.setException(new PlaybackException("Playback has terminated"))) {
            PlayerDLog.warnf("Playback has terminated before playback metadata is available");
        }
    }

    @Override
    public void onContentMetadataAvailable(final VideoResolution[] availableVideoResolutions, final double videoFramerateFps) {
        // If an error or termination has already completed the future, this set is ignored and the
        // metadata is dropped.
        mInnerFuture.set(new PlaybackMetadata(availableVideoResolutions, videoFramerateFps));
    }

    @Nonnull
    public PlaybackMetadata getPlaybackMetadata() throws InterruptedException, ExecutionException, TimeoutException {
        // Blocks for up to the configured timeout, which defaults to 10000 ms. It throws
        // TimeoutException if no event completes the future in time, and ExecutionException if it
        // was failed.
        return mInnerFuture.get(mPlaybackMetadataWaitTimeoutMillis, TimeUnit.MILLISECONDS);
    }
}
