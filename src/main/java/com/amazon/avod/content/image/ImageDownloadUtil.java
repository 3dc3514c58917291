/*
 * Helpers for choosing a trickplay image quality level. One narrows the levels to a given
 * thumbnail width, and the other picks a level by thumbnail duration. ImageDownloadSaveCallback
 * uses both to predict which level a pass would have used.
 */
package com.amazon.avod.content.image;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public final class ImageDownloadUtil {
    /*
     * Returns only the image qualities whose thumbnail width matches imageHorizontalResolution. If none match,
     * it returns the original list.
     */
    @Nonnull
    public static ImageQualityLevelInterface[] filterImageQualities(@Nonnull final ImageQualityLevelInterface[] imageQualities, final int imageHorizontalResolution) {
        Preconditions.checkNotNull(imageQualities, "imageQualities");
        // Null entries are dropped here, but the fallback below returns the unfiltered array
        // unchanged.
        ImageQualityLevelInterface[] imageQualitiesFiltered = FluentIterable.from(imageQualities)
                .filter(iqli -> iqli != null && iqli.getThumbnailWidthInPixels() == imageHorizontalResolution)
                .toArray(ImageQualityLevelInterface.class);

        if (imageQualitiesFiltered.length > 0) {
            return imageQualitiesFiltered;
        }

        PlayerDLog.warnf("ImageDownloader none with horizontal resolution == %s, returning original imageQuality list", imageHorizontalResolution);
        return imageQualities;
    }

    @Nonnull
    public static ImageQualityLevelInterface selectQualityLevel(@Nonnull final ImageQualityLevelInterface[] qualityLevels, final int minDurationSeconds) {
        // Empty input throws IllegalStateException.
        Preconditions.checkState(qualityLevels.length > 0, "qualityLevels cannot be empty");

        // Scans from the end and returns the last level whose thumbnail duration, truncated to
        // whole seconds, is at most the limit. For example, durations 2, 5 and 10 s with limit 6
        // return the 5 s level.
        for (int i = qualityLevels.length - 1; i >= 0; --i) {
            if (TimeUnit.NANOSECONDS.toSeconds(qualityLevels[i].getThumbnailDurationNanos()) <= minDurationSeconds) {
                return qualityLevels[i];
            }
        }

        PlayerDLog.warnf("ImageDownloader none with thumbnail duration <= %s s, returning the first image quality level", minDurationSeconds);
        // If every level's duration exceeds the limit, the first level is used.
        return qualityLevels[0];
    }
}
