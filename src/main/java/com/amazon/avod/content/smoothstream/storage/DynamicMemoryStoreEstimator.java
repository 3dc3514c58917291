/*
 * Turns the manifest's top video bitrate and the highest audio bitrate cap into a byte count for
 * the configured buffer duration, adds the overhead percentage, and clamps the result in megabytes
 * between the store config's bounds. The context is read again on each call, so the answer changes
 * once a manifest becomes available. Before that, or when the manifest has no video level, the
 * playback config's fixed minimum is returned without clamping.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.DynamicMemoryStoreConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Estimates the native heap the memory backed content store needs for a session: the highest
 * video bitrate of the manifest plus the highest audio bitrate cap, over the buffer duration the
 * config makes room for, plus overhead; bounded by the config's minimum and maximum. Without a
 * manifest it falls back to the playback config's minimum allocation.
 */
class DynamicMemoryStoreEstimator {
    /**
     * Overhead is a whole percentage, so the byte count is scaled by (100 + overhead) / 100.
     */
    private static final int PERCENT = 100;
    /**
     * A float, so bitsPerSecond / BITS_PER_BYTE divides in floating point and keeps fractional
     * bytes.
     */
    private static final float BITS_PER_BYTE = 8.0f;

    private final ContentSessionContext mContext;
    private final MediaQualityConfig mMediaQualityConfig;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final DynamicMemoryStoreConfig mDynamicMemoryStoreConfig;
    private final PlaybackConfig mConfig;

    DynamicMemoryStoreEstimator(@Nonnull final ContentSessionContext context,
            @Nonnull final MediaQualityConfig mediaQualityConfig,
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
            @Nonnull final DynamicMemoryStoreConfig dynamicMemoryStoreConfig,
            @Nonnull final PlaybackConfig config) {
        mContext = Preconditions.checkNotNull(context, "context");
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mDynamicMemoryStoreConfig = Preconditions.checkNotNull(dynamicMemoryStoreConfig, "dynamicMemoryStoreConfig");
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    /**
     * @return the smallest heap, in megabytes, that holds the session's buffer
     */
    float getNativeMemoryAllocationMinInMegabytes() {
        final Manifest manifest = mContext.getManifest();
        final QualityLevel highestVideo = manifest == null ? null : manifest.getHighestVideoQualityLevel();
        if (highestVideo == null) {
            return mPlaybackConfig.getNativeMemoryAllocationMinInMegabytes();
        }
        // The cast keeps the sum in long arithmetic, so adding the audio cap cannot wrap in int
        // arithmetic.
        final long bitsPerSecond = (long) highestVideo.getBitrate() + mMediaQualityConfig.getAudioBitrateCap(MediaQuality.HIGHEST);
        // Example: 5,000,000 + 128,000 bps = 5,128,000 bps; divided by 8 that is 641,000 bytes per
        // second; over 60 s it is 38,460,000 bytes; with 20% overhead, times 120 / 100, it gives
        // 46,152,000 bytes.
        final float bytes = bitsPerSecond / BITS_PER_BYTE * mDynamicMemoryStoreConfig.getBufferDurationSeconds()
                * (PERCENT + mDynamicMemoryStoreConfig.getOverheadPercent()) / PERCENT;
        final float megabytes = DataUnit.BYTES.toMegaBytes(bytes);
        // Clamps to [minimum, maximum]. The minimum is applied last, so it wins if the config sets
        // it above the maximum.
        final float bounded = Math.max(mDynamicMemoryStoreConfig.getMinimumInMegabytes(),
                Math.min(megabytes, mDynamicMemoryStoreConfig.getMaximumInMegabytes()));
        PlayerDLog.logf("MemStore estimate: %d bps over %d s gives %.1f MB, using %.1f MB",
                bitsPerSecond, mDynamicMemoryStoreConfig.getBufferDurationSeconds(), megabytes, bounded);
        return bounded;
    }
}
