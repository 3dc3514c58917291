package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;

/** 
 * Utilized to limit the quality level of fragments downloaded to the minimum HD quality level
 * in the manifest unless the buffered time is above time that is set.
 */
public class ControlledHDBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    /**
     * Stays null when the manifest has no HD level. selectQuality then returns its input
     * unchanged.
     */
    private VideoQualityLevel mLowestQualityLevelHD;
    private final long mBufferedTimeRequiredToGoAboveLowestHDInNanoseconds;

    /**
     * Creates a ControlledHDBitrateSelectionComponent.
     * 
     * @param heuristicConfig
     *            Smooth streaming configuration.
     */
    public ControlledHDBitrateSelectionComponent(final SmoothStreamingHeuristicConfig heuristicConfig) {
        mBufferedTimeRequiredToGoAboveLowestHDInNanoseconds = heuristicConfig.getBufferedTimeRequiredToGoAboveLowestHDInNanos();
    }

    @Override
    public void initialize(final ContentSessionContext contentSessionContext) {
        final StreamIndex videoStreamIndex = contentSessionContext.getManifest().getVideoStream();
        // Only the video stream's levels at its consumption head are considered. Each level is
        // cast to VideoQualityLevel.
        final QualityLevel[] sortedQualityLevels = videoStreamIndex.getSortedQualityLevels(
                contentSessionContext.getState().getConsumptionHead(videoStreamIndex.getIndex()));

        for (final QualityLevel qualityLevel : sortedQualityLevels) {
            final VideoQualityLevel videoQualityLevel = (VideoQualityLevel) qualityLevel;
            if (videoQualityLevel.isHD()) {
                // Keeps the lowest-bitrate HD level; on a bitrate tie the first one seen stays.
                // The field is not cleared beforehand, so a repeated initialize keeps any lower
                // level found earlier.
                if (mLowestQualityLevelHD == null || mLowestQualityLevelHD.getBitrate() > videoQualityLevel.getBitrate()) {
                    mLowestQualityLevelHD = videoQualityLevel;
                }
            }
        }
    }

    /**
     * Gets lowest HD quality level available.
     *
     * @return Returns lowest HD quality level available.
     */
    public VideoQualityLevel getLowestHDQualityLevel() {
        return mLowestQualityLevelHD;
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel representation) {
        // This component only lowers the level, and only while the buffer is strictly below the
        // threshold. Requests at or below the lowest HD bitrate pass through unchanged.
        if (getLowestHDQualityLevel() != null
                && state.getBufferedContentInNanos() < mBufferedTimeRequiredToGoAboveLowestHDInNanoseconds
                && representation.getBitrate() > getLowestHDQualityLevel().getBitrate()) {
            return getLowestHDQualityLevel();
        }

        return representation;
    }
}
