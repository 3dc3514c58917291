/*
 * Quality change event that adds the current video resolution and the resolutions then available
 * to the bitrate and timestamp from its base class.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;

/**
 * An event indicating video quality has changed.
 */
public class VideoQualityChangeEvent extends QualityChangeEvent {
    private final VideoResolution mCurrentResolution;
    private final VideoResolution[] mAvailableResolutions;

    public VideoQualityChangeEvent(final TimeSpan eventTimeStamp, final int bitrate,
            final VideoResolution currentResolution,
            final VideoResolution[] availableResolutions) {
        super(eventTimeStamp, bitrate);
        this.mCurrentResolution = currentResolution;
        // Neither value is null-checked, and the array is kept by reference, not copied.
        this.mAvailableResolutions = availableResolutions;
    }

    public VideoResolution getResolution() {
        return mCurrentResolution;
    }

    public VideoResolution[] getAvailableResolutions(){
        return mAvailableResolutions;
    }
}
