/*
 * Adds the video fields of a raw video quality level, its maximum width, maximum height and HD
 * flag, to the shared Smooth Streaming level wrapper. It keeps its own reference to the raw video
 * level, and equality and hash codes include that reference on top of the base class fields.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;

public class SmoothStreamVideoQualityLevel extends SmoothStreamQualityLevel implements VideoQualityLevel {
    private final com.amazon.avod.playback.smoothstream.VideoQualityLevel mVideoQualityLevel;

    /**
     * @param timeScale Timeline units used by manifest for this quality level
     */
    public SmoothStreamVideoQualityLevel(
            final com.amazon.avod.playback.smoothstream.VideoQualityLevel qualityLevel,
            final int index,
            final long timeScale) {
        super(qualityLevel, index, timeScale);
        // Stored with its video type so the size getters need no cast; the base class gets the
        // same object.
        mVideoQualityLevel = qualityLevel;
    }

    @Override
    public boolean isHD() {
        return ManifestUtil.isHDQuality(mVideoQualityLevel);
    }

    @Override
    public int getMaxWidth() {
        return mVideoQualityLevel.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return mVideoQualityLevel.getMaxHeight();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing exact classes, not instanceof, means a video level never equals a plain or
        // audio level, even with the same base fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final SmoothStreamVideoQualityLevel that = (SmoothStreamVideoQualityLevel) o;

        return mVideoQualityLevel != null ? mVideoQualityLevel.equals(that.mVideoQualityLevel)
                : that.mVideoQualityLevel == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the raw level's hash into the base hash with the usual factor 31, and uses 0 for
        // null, so levels that are equal under equals get equal hash codes.
        result = 31 * result
                + (mVideoQualityLevel != null ? mVideoQualityLevel.hashCode() : 0);
        return result;
    }
}
