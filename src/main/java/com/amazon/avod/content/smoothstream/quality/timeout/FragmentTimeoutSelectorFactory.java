/*
 * Builds the fragment timeout selector for one stream of a content session from the playback
 * settings. Streaming-style sessions get a timeout scaled from the buffered duration and clamped
 * between a configured minimum and maximum. For video, a wrapper drops the timeout when a retry
 * keeps the same bitrate. For other streams, a wrapper drops it after a set number of tries.
 * Download-style sessions get one fixed timeout.
 */
package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;

/**
 * Factory for generating proper {@link FragmentTimeoutSelector} instances based on the content
 * session & stream type.
 */
public class FragmentTimeoutSelectorFactory {

    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    
    public FragmentTimeoutSelectorFactory(final SmoothStreamingPlaybackConfig playbackConfig) {
        mPlaybackConfig = playbackConfig;
    }

    /**
     * A new selector chain is built on every call and nothing is cached in the factory. A session
     * type not listed below throws IllegalArgumentException.
     */
    public FragmentTimeoutSelector newTimeoutSelector(
        @Nonnull final ContentSessionContext context,
        @Nonnull final StreamIndex streamIndex) {
        
        switch (context.getSessionType()) {
            case STREAMING:
            case STREAMING_CONTINUOUS:
            case LIVE_CACHE:
                final long minTimeoutInNanos = mPlaybackConfig.getStreamingMinFragmentTimeout().getTotalNanoSeconds();
                final long maxTimeoutInNanos = mPlaybackConfig.getStreamingMaxFragmentTimeout().getTotalNanoSeconds();
                // Range.closed includes both bounds and throws IllegalArgumentException if the
                // configured minimum exceeds the maximum. Example: with factor 0.5 and bounds of
                // 2s and 8s, 10s buffered gives 5s and 20s buffered is clamped to 8s.
                final Range<Long> timeoutRange = Range.closed(minTimeoutInNanos, maxTimeoutInNanos);
                final FragmentTimeoutSelector sourceSelector = new BufferAwareTimeoutSelector(timeoutRange,
                    mPlaybackConfig.getStreamingTimeoutScalingFactor());
                
                if (streamIndex.isVideo()) {
                    return new RetryQualityTrackingFragmentTimeoutSelector(sourceSelector);
                } else {
                    // Non-video streams keep the scaled timeout only until the try count passes
                    // this limit.
                    final int audioMaxTries = mPlaybackConfig.getStreamingAudioMaxTriesBeforeRemovingTimeout();
                    return new RetryCountingFragmentTimeoutSelector(sourceSelector, audioMaxTries);
                }
            case DOWNLOAD:
            case CONTENT_CACHE:
            case PROGRESSIVE_PLAYBACK:
                final long fixedTimeoutInNanos = mPlaybackConfig.getDownloadFixedFragmentTimeout().getTotalNanoSeconds();
                // A single-point range with factor 1 makes the buffer level irrelevant. Any scaled
                // value either equals the fixed value or is clamped to it, so every fragment gets
                // exactly that timeout.
                return new BufferAwareTimeoutSelector(Range.closed(fixedTimeoutInNanos, fixedTimeoutInNanos), 1);
            default:
                throw new IllegalArgumentException("Unrecognized SessionType!");
        }
    }
}
