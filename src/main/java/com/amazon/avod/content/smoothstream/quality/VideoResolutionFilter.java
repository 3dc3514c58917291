/*
 * Turns a stream's sorted quality levels into a list of selectable video resolutions, keeping only
 * the levels the clamper accepts. The two convenience methods take either one track's sorted
 * levels or all sorted levels and pass them to the array overload.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.VideoResolution;

import java.util.LinkedList;

/**
 * Filters out consecutive duplicate resolutions among the valid quality levels of a stream.
 * It relies on the quality level sort order, so equal resolutions that are not adjacent
 * are returned more than once.
 */
public class VideoResolutionFilter {
    private final QualityLevelClamper mClamper;
    private final StreamIndex mStreamIndex;

    public VideoResolutionFilter(final QualityLevelClamper clamper, final StreamIndex streamIndex) {
        mClamper = clamper;
        mStreamIndex = streamIndex;
    }

    public VideoResolution[] getResolutions(final int trackIndex) {
        return getResolutions(mStreamIndex.getSortedQualityLevels(trackIndex));
    }

    public VideoResolution[] getAllResolutions() {
        return getResolutions(mStreamIndex.getAllSortedQualityLevels());
    }

    public VideoResolution[] getResolutions(final QualityLevel[] availableBitrates) {
        final LinkedList<VideoResolution> filteredBitrates = new LinkedList<>();

        for (final QualityLevel quality : availableBitrates) {
            // Every entry must be a VideoQualityLevel, or this cast throws ClassCastException, so
            // only the levels of video streams can be passed.
            final VideoQualityLevel videoBitrate = (VideoQualityLevel) quality;
            if (mClamper.isValidQualityLevel(videoBitrate)) {
                // The comparison is made only against the last resolution added, not against the
                // previous level. With a valid 1280x720, a rejected 1920x1080 and another valid
                // 1280x720, only one 1280x720 is kept.
                if (filteredBitrates.isEmpty()
                        || filteredBitrates.getLast().getWidth() !=  videoBitrate.getMaxWidth()
                        || filteredBitrates.getLast().getHeight() != videoBitrate.getMaxHeight()) {
                    filteredBitrates.addLast(new VideoResolution(videoBitrate.getMaxWidth(), videoBitrate.getMaxHeight()));
                }
            }
        }

        return filteredBitrates.toArray(new VideoResolution[0]);
    }
}
