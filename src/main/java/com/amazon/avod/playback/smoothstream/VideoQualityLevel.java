package com.amazon.avod.playback.smoothstream;

/**
 * Describes a video quality level by its maximum resolution.
 */
@Deprecated
public interface VideoQualityLevel extends QualityLevel {

    /**
     * Together with getMaxWidth, this bounds the resolution of this level.
     */
    int getMaxHeight();

    int getMaxWidth();
}
