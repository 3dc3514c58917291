/*
 * Limits video quality by bandwidth while little content is buffered. initialize picks a starting
 * quality once, from either the last average bandwidth in the network history or a configured
 * fixed bitrate, and selectQuality returns it for the very first fragment. After that, while
 * buffered content is at or below the control duration, the quality is recomputed from the state's
 * bandwidth scaled by the lookup factor. Above that duration the upstream proposal passes through
 * unchanged.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.framework.network.NetworkHistory;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.util.PlayerDLog;

/**
 * Clamps the bitrate based on network information when the
 * amount of buffered content is below a configured threshold. The clamping is
 * based on a fraction of the available bandwidth.
 */
public class LowBufferBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final NetworkHistoryManager mNetworkHistoryManager;
    private final SmoothStreamingPlaybackConfig mConfig;
    /**
     * Fraction of measured bandwidth treated as usable, taken from the heuristic lookup factor.
     */
    private final float mThreshold;
    private final long mControlTimeInNanoseconds;
    /**
     * Chosen once by initialize and returned only for the first fragment of an empty buffer.
     */
    private QualityLevel mInitialQuality;

    public LowBufferBitrateSelectionComponent(final SmoothStreamingHeuristicConfig heuristicConfig,
            final SmoothStreamingPlaybackConfig config, final NetworkHistoryManager networkHistoryManager) {
        mConfig = config;
        mNetworkHistoryManager = networkHistoryManager;
        mThreshold = heuristicConfig.getLookupFactor();
        mControlTimeInNanoseconds = heuristicConfig.getLowBufferControlDurationInNanos();
    }

    public QualityLevel getInitialQuality() {
        return mInitialQuality;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        final Manifest manifest = context.getManifest();
        final NetworkHistory history;
        // When the resume setting is off, or the manager has no current history, the configured
        // maximum bitrate for an empty buffer is used instead.
        if (mConfig.useLastBandwidthForAccessPointOnResume()) {
            history = mNetworkHistoryManager.getCurrentNetworkHistory();
        } else {
            history = null;
        }

        final int bitrate = history == null ? mConfig.getMaxVideoBitrateWhenBufferEmpty() :
                getAvailableBandwidth(history.getAverageBandwidthBps());

        final StreamIndex videoStream = manifest.getVideoStream();

        // The initial level is looked up at the video stream's current consumption head, so it
        // matches the chunk about to be fetched.
        final int currentChunk = context.getState().getConsumptionHead(videoStream.getIndex());
        mInitialQuality = selectQualityLevelForBandwidth(currentChunk, videoStream, bitrate);
        PlayerDLog.logf("Selected initial video quality level of %s", mInitialQuality.getBitrate());
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel bitrate) {
        // Applies only when there is neither a previous quality nor any buffered content, so
        // initialize must already have set the initial quality.
        if (state.getPreviousQuality() == null && state.getBufferedContentInNanos() == 0L) {
            return mInitialQuality;
        }

        // The boundary is inclusive: buffered content exactly equal to the control duration is
        // still clamped.
        if (state.getBufferedContentInNanos() <= mControlTimeInNanoseconds) {
            final int maxBitrate = getAvailableBandwidth(state.getBandwidth());
            return selectQualityLevelForBandwidth(state.getChunkIndex(), state.getStream(), maxBitrate);
        } else {
            return bitrate;
        }
    }

    /**
     * The result is truncated toward zero; for example, 2,000,000 bps with a factor of 0.8 gives
     * 1,600,000 bps.
     */
    private int getAvailableBandwidth(final int bandwidth) {
        return (int) (bandwidth * mThreshold);
    }

    private QualityLevel selectQualityLevelForBandwidth(final int chunkIndex, final StreamIndex videoStream, final int maxBitrate) {
        return videoStream.getQualityLevelLessThanEqual(chunkIndex, maxBitrate);
    }

}
