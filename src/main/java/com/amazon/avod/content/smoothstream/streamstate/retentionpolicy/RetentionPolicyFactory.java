package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Factory that constructs {@link RetentionPolicy} instances.
 */
public class RetentionPolicyFactory {

    private final ContentSessionConfiguration mPlaybackConfig;
    private final DownloadService mDownloadService;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;

    /**
     * Creates an instance of a {@link RetentionPolicyFactory}.
     * @param contentSessionConfig An instance of {@link ContentSessionConfiguration}
     * @param downloadService An instance of {@link DownloadService}
     */
    public RetentionPolicyFactory(@Nonnull final ContentSessionConfiguration contentSessionConfig,
                                  @Nonnull final DownloadService downloadService) {
        // Uses the SmoothStreamingPlaybackConfig singleton.
        this(contentSessionConfig, downloadService, SmoothStreamingPlaybackConfig.INSTANCE);
    }


    /**
     * Creates an instance of a {@link RetentionPolicyFactory}. Only called from within this class.
     * @param configuration An instance of {@link ContentSessionConfiguration}
     * @param downloadService An instance of {@link DownloadService}
     * @param smoothStreamingPlaybackConfig An instance of {@link SmoothStreamingPlaybackConfig}
     */
    private RetentionPolicyFactory(@Nonnull final ContentSessionConfiguration configuration,
                                   @Nonnull final DownloadService downloadService,
                                   @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig) {
        mPlaybackConfig = Preconditions.checkNotNull(configuration, "playbackConfig");
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig, "smoothStreamingPlaybackConfig");
    }

    /**
     * Returns the appropriate (new) {@link RetentionPolicy} for the content type specified
     * via a {@link ContentSessionContext} instance.
     *
     * @param contentSessionContext An instance of {@link ContentSessionContext} providing access
     *                                 details about current playback scenario.
     * @return An appropriate new (empty cache) instance of {@link RetentionPolicy}.
     */
    @Nonnull
    public RetentionPolicy newRetentionPolicy(@Nonnull final ContentSessionContext contentSessionContext) {
        // Each call builds a new policy, so policies are never shared between sessions. An unknown
        // session type throws IllegalStateException.
        switch (contentSessionContext.getSessionType()) {
            // The post-bind half is exactly what a plain streaming session would get, live or not,
            // so changes to the streaming path also change LIVE_CACHE after bind.
            case LIVE_CACHE:
                // Before player bind a sliding window with the live cache look-behind and look-ahead is used,
                // afterwards the streaming policy.
                return new CompositeRetentionPolicy(
                        new SlidingWindowPolicy(
                                TimeUnit.SECONDS.toNanos(mPlaybackConfig.getLiveCacheBufferLookBehindSeconds()),
                                TimeUnit.SECONDS.toNanos(mPlaybackConfig.getLiveCacheBufferLookAheadSeconds())
                        ),
                        createRetentionPolicyForStreaming(contentSessionContext));
            case CONTENT_CACHE:
                // The window start is taken from the playhead at this moment, so fragments before
                // it are not kept.
                return new FixedWindowPolicy(contentSessionContext);
            case DOWNLOAD:
            // Both types keep every fragment until disposal.
            case PROGRESSIVE_PLAYBACK:
                return new InfiniteCachePolicy();
            case STREAMING:
            case STREAMING_CONTINUOUS:
                return createRetentionPolicyForStreaming(contentSessionContext);
            default:
                throw new IllegalStateException(String.format(
                        Locale.US, "Unrecognized ContentSessionType %s!", contentSessionContext.getSessionType()));
        }
    }

    /**
     * Returns the appropriate (new) {@link RetentionPolicy} for streaming.
     *
     * @param contentSessionContext An instance of {@link ContentSessionContext} providing access
     *                                 details about current playback scenario.
     * @return An appropriate new (empty cache) instance of {@link RetentionPolicy}.
     */
    @Nonnull
    private RetentionPolicy createRetentionPolicyForStreaming(@Nonnull final ContentSessionContext contentSessionContext) {
        final RetentionPolicy retentionPolicy;
        // Only live streams take the weblab and config driven choice. Non-live streams fall
        // through to the sliding window with the normal look-ahead.
        if (contentSessionContext.getSpecification().isLiveStream()) {
            // The cast fails with ClassCastException if the registered object is not a
            // MobileWeblab.
            final MobileWeblab localDeletePolicyWeblab = PlaybackWeblabs.getPlaybackWeblabs()
                    .get("AIVPLAYERS_LIVE_SLIDING_WINDOW_POLICY_245364");
            final LiveRetentionPolicy liveRetentionPolicy =
                    LiveRetentionPolicy.Companion.getLiveRetentionPolicy(mSmoothStreamingPlaybackConfig, localDeletePolicyWeblab);
            PlayerDLog.logf("RetentionPolicy: selecting %s for %s", liveRetentionPolicy.name(),
                    contentSessionContext.getSpecification().getContentType());
            switch (liveRetentionPolicy) {
                case DYNAMIC_DURATION_SLIDING_WINDOW:
                    retentionPolicy = new DynamicSlidingWindowPolicy(
                            contentSessionContext.getState(),
                            contentSessionContext.getHeuristics());
                    break;
                // Only this variant is given the download service.
                case ASCENDING_LIVE_EDGE_SLIDING_WINDOW:
                    retentionPolicy = new AscendingLiveEdgeSlidingWindowPolicy(
                            contentSessionContext.getState(),
                            contentSessionContext.getHeuristics(),
                            mDownloadService);
                    break;
                // Any other LiveRetentionPolicy value gets a sliding window. It has the normal
                // look-behind but the live look-ahead setting instead of the non-live one.
                default:
                    retentionPolicy = new SlidingWindowPolicy(
                            TimeUnit.SECONDS.toNanos(mPlaybackConfig.getBufferLookBehindSeconds()),
                            TimeUnit.SECONDS.toNanos(mPlaybackConfig.getLiveBufferLookAheadSeconds()));
            }

            return retentionPolicy;
        }

        // Reached only for non-live streams.
        retentionPolicy = new SlidingWindowPolicy(
                TimeUnit.SECONDS.toNanos(mPlaybackConfig.getBufferLookBehindSeconds()),
                TimeUnit.SECONDS.toNanos(mPlaybackConfig.getBufferLookAheadSeconds()));
        PlayerDLog.logf("RetentionPolicy: selecting SlidingWindowPolicy for %s",
                contentSessionContext.getSpecification().getContentType());
        return retentionPolicy;
    }
}
