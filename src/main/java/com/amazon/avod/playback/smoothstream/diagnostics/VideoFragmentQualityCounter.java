package com.amazon.avod.playback.smoothstream.diagnostics;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Simple helper class to track the number of video fragment samples at each bitrate.
 */
class VideoFragmentQualityCounter {
    /**
     * Maps bitrate to sample count. The total always equals the sum of the map values.
     */
    private final Map<Integer, Integer> mBitrateCountMap = Maps.newHashMap();
    private int mTotalSampleCount = 0;

    /**
     * Adds a sample count for a given bitrate.
     */
    void addSample(final int bitrate) {
        if (mBitrateCountMap.containsKey(bitrate)) {
            mBitrateCountMap.put(bitrate, mBitrateCountMap.get(bitrate) + 1);
        } else {
            mBitrateCountMap.put(bitrate, 1);
        }

        mTotalSampleCount++;
    }

    /**
     * Returns the sample count for a given bitrate.
     */
    int getSampleCountForBitrate(final int bitrate) {
        // Bitrates never seen return 0.
        return mBitrateCountMap.containsKey(bitrate) ? mBitrateCountMap.get(bitrate) : 0;
    }

    /**
     * Returns the total sample count across all bitrates.
     */
    int getTotalSampleCount() {
        return mTotalSampleCount;
    }
}
