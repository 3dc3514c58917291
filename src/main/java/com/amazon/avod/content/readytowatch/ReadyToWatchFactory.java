/*
 * Builds a ReadyToWatch for one content session and seeds it with two starting figures: a
 * bandwidth guess from the playback config and a bitrate from the session's default video quality.
 * Both estimates are set right after construction, before the instance is returned, so callers
 * never receive it without them.
 */
package com.amazon.avod.content.readytowatch;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;

import javax.annotation.Nonnull;

public class ReadyToWatchFactory {
    private final DefaultQualityConfiguration mQualityDefaults;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;

    public ReadyToWatchFactory(final DefaultQualityConfiguration qualityDefaults, final SmoothStreamingPlaybackConfig playbackConfig) {
        mQualityDefaults = qualityDefaults;
        mPlaybackConfig = playbackConfig;
    }

    @Nonnull
    public ReadyToWatch newReadyToWatch(@Nonnull final ContentSessionContext sessionContext, @Nonnull final ContentAccessor contentAccessor) {
        final int initialBandwidthEstimateKbps = mPlaybackConfig.getInitalBandwidthEstimateKbps();
        final int initialBitrateEstimateKbps = mQualityDefaults.getVideoQuality(sessionContext).getBitrate();
        final SmoothStreamingReadyToWatch smoothStreamingReadyToWatch = new SmoothStreamingReadyToWatch(sessionContext, contentAccessor);
        // Without this call both estimates stay zero, so the fallback bandwidth and the bitrate
        // used for the wait time would both be zero.
        smoothStreamingReadyToWatch.setInitialEstimates(initialBandwidthEstimateKbps, initialBitrateEstimateKbps);
        return smoothStreamingReadyToWatch;
    }
}
