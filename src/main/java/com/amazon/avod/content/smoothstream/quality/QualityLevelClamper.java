/*
 * Holds bitrate, width and height ranges, and at construction scans the manifest's sorted video
 * levels for the highest and lowest entries that satisfy all three. clampQualityLevel maps an
 * out-of-range level to one of those two bounds, and isValidQualityLevel tests membership. Width
 * and height are normalized first, so the larger side is tested against the horizontal range and
 * the smaller side against the vertical one.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;

/**
 * Clamps bitrates and resolutions to required ranges and can be
 * used to verify that {@link VideoQualityLevel}s are contained
 * with the same ranges.
 */
public class QualityLevelClamper {
    private final Range<Integer> mBitrateRange;
    private final Range<Integer> mHorizontalResolutionRange;
    private final Range<Integer> mVerticalResolutionRange;
    private final VideoQualityLevel mUpperVideoQuality;
    private final VideoQualityLevel mLowerVideoQuality;

    public QualityLevelClamper(final Manifest manifest, final Range<Integer> bitrateRange, final Range<Integer> horizontalResolutionRange,
                               final Range<Integer> verticalResolutionRange) {
        mBitrateRange = bitrateRange;
        mHorizontalResolutionRange = horizontalResolutionRange;
        mVerticalResolutionRange = verticalResolutionRange;

        final StreamIndex videoStream = manifest.getVideoStream();
        final QualityLevel[] videoQualityLevels;
        
        // With the config flag set, levels from every period are scanned; otherwise only the
        // levels sorted for chunk 0 are used.
        if (MediaQualityConfig.INSTANCE.getScanAllPeriodsForHighestBitrate()) {
            videoQualityLevels = videoStream.getAllSortedQualityLevels();
        } else {
            videoQualityLevels = videoStream.getSortedQualityLevels(0);
        }
        
        VideoQualityLevel upperVideoQuality = null;
        QualityLevel upperQuality;

        // Walks down from the last entry and stops at the first level inside all three ranges. If
        // none matches, the loop ends on the first entry, so the bound is null only for an empty
        // list.
        for (int i = videoQualityLevels.length - 1; i >= 0; i--) {
            upperQuality = videoQualityLevels[i];
            upperVideoQuality = (VideoQualityLevel) upperQuality;

            if (mBitrateRange.contains(upperVideoQuality.getBitrate())
                    && mVerticalResolutionRange.contains(getNormalizedHeight(upperVideoQuality))
                    && mHorizontalResolutionRange.contains(getNormalizedWidth(upperVideoQuality))) {
                break;
            }
        }
        VideoQualityLevel lowerVideoQuality = null;
        QualityLevel lowerQuality;

        // Mirror scan upward from the first entry; with no match, it ends holding the last entry.
        // For example, levels of 800, 1500, 3000 and 6000 kbps with a bitrate range of [1000,
        // 4000] and permissive resolutions give a lower bound of 1500 and an upper bound of 3000.
        for (int i = 0; i < videoQualityLevels.length; i++) {
            lowerQuality = videoQualityLevels[i];
            lowerVideoQuality = (VideoQualityLevel) lowerQuality;

            if (mBitrateRange.contains(lowerVideoQuality.getBitrate())
                    && mVerticalResolutionRange.contains(getNormalizedHeight(lowerVideoQuality))
                    && mHorizontalResolutionRange.contains(getNormalizedWidth(lowerVideoQuality))) {
                break;
            }
        }
        
        mUpperVideoQuality = upperVideoQuality;
        mLowerVideoQuality = lowerVideoQuality;
    }
    public VideoQualityLevel getLowestPlayableQuality() {
        return mLowerVideoQuality;
    }

    public VideoQualityLevel getHighestPlayableQuality() {
        return mUpperVideoQuality;
    }

    /**
     * Bounds the video quality level to be within the configured bitrate and resolution ranges.
     * @param videoQualityLevel to be checked against constraints
     * @return the passed in VideoQualityLevel if within constraints, else the highest or lowest
     * playable VideoQualityLevel
     */
    public VideoQualityLevel clampQualityLevel(final VideoQualityLevel videoQualityLevel) {
        // Both endpoints of each range must exist, since Guava throws on reading a missing one.
        // Any value above its range maps to the upper bound, and this is checked before the lower
        // side, so a level that is too wide but too low in bitrate still gets the highest playable
        // one. With the example bounds, 6000 gives 3000 and 500 gives 1500.
        if (getNormalizedHeight(videoQualityLevel) > mVerticalResolutionRange.upperEndpoint()
                || getNormalizedWidth(videoQualityLevel) > mHorizontalResolutionRange.upperEndpoint()
                || videoQualityLevel.getBitrate() > mBitrateRange.upperEndpoint()) {
            return getHighestPlayableQuality();
        } else if (getNormalizedHeight(videoQualityLevel) < mVerticalResolutionRange.lowerEndpoint()
                || getNormalizedWidth(videoQualityLevel) < mHorizontalResolutionRange.lowerEndpoint()
                || videoQualityLevel.getBitrate() < mBitrateRange.lowerEndpoint()) {
            return getLowestPlayableQuality();
        }
        
        // A level within range is returned as is, even if it was not among the scanned manifest
        // levels; 2500 stays 2500.
        return videoQualityLevel;
    }

    /**
     * @return whether the provided videoQualityLevel is valid
     */
    public boolean isValidQualityLevel(final VideoQualityLevel videoQualityLevel) {
        // Unlike clamping, Range.contains respects each range's open or closed ends and unbounded
        // sides.
        return mHorizontalResolutionRange.contains(getNormalizedWidth(videoQualityLevel))
                && mVerticalResolutionRange.contains(getNormalizedHeight(videoQualityLevel))
                && mBitrateRange.contains(videoQualityLevel.getBitrate());
    }

    /**
     * Normalized dimensions treat the larger side as the width and the smaller side as the
     * height, so portrait-tagged resolutions are checked like their landscape equivalents.
     */

    private int getNormalizedWidth(@Nonnull final VideoQualityLevel quality) {
        // For example, a 1080 by 1920 level normalizes to a width of 1920 and a height of 1080.
        return Math.max(quality.getMaxWidth(), quality.getMaxHeight());
    }

    private int getNormalizedHeight(@Nonnull final VideoQualityLevel quality) {
        return Math.min(quality.getMaxWidth(), quality.getMaxHeight());
    }
}
