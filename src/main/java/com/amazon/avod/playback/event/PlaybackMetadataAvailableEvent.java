/*
 * Carries the metadata found for the requested content: the available video resolutions, the
 * content frame rate and the video quality levels, which the constructor parameter describes as
 * already sorted. Both arrays are checked for null and stored as the same references, so later
 * changes to the caller's arrays show through the getters.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.VideoResolution;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * This signals that we have discovered metadata about the manifest and content for which playback was requested.
 */
public class PlaybackMetadataAvailableEvent {
    private final VideoResolution[] mAvailableResolutions;
    /**
     * Frame rate in frames per second; the non-negative annotation is not enforced, so any double
     * is accepted.
     */
    private final double mContentFramerateFps;
    private final VideoQualityLevel[] mVideoQualityLevels;

    public PlaybackMetadataAvailableEvent(@Nonnull final VideoResolution[] availableResolutions,
            @Nonnegative final double videoFramerateFps,
            @Nonnull final VideoQualityLevel[] sortedVideoQualityLevels) {
        this.mAvailableResolutions = Preconditions.checkNotNull(availableResolutions, "availableResolutions");
        this.mContentFramerateFps = videoFramerateFps;
        this.mVideoQualityLevels = Preconditions.checkNotNull(sortedVideoQualityLevels, "sortedVideoQualityLevels");
    }

    @Nonnull
    public VideoResolution[] getAvailableResolutions() {
        return mAvailableResolutions;
    }

    @Nonnegative
    public double getVideoFramerateFps() {
        return mContentFramerateFps;
    }

    /**
     * The order is whatever the caller supplied, since this class does no sorting.
     */
    @Nonnull
    public VideoQualityLevel[] getSortedVideoQualityLevels() { return mVideoQualityLevels; }
}
