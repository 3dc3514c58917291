package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.VideoQualityLevel;

/**
 * A RubyQualityLevel that represents a video playback option in the media presentation.
 */
class RubyVideoQualityLevel extends RubyQualityLevel implements VideoQualityLevel {
    /**
     * Frame size bounds in pixels. They are fixed at construction and returned unchanged by the
     * getters.
     */
    private final int mMaxWidth;
    private final int mMaxHeight;

    /**
     * Instantiates a RubyQualityLevel that represents a video QualityLevel.
     *
     * @param qualityTag          The quality tag of this quality option.
     * @param bitrateKbps         The bitrate in Kilobits per second.
     * @param qualityName         The quality name of this quality option.
     * @param strippedCodecString The codec name without the starting FOURCC.
     * @param maxFragSizeBytes    The maximum fragment size that a fragment with this video quality
     *                            level may have in bytes.
     * @param maxWidth            The maximum width video frames will have, in pixels.
     * @param maxHeight           The maximum height video frames will have, in pixels.
     */
    RubyVideoQualityLevel(
            final int qualityTag,
            final int bitrateKbps,
            final String qualityName,
            final String strippedCodecString,
            final int maxFragSizeBytes,
            final int maxWidth,
            final int maxHeight) {
        super(qualityTag, bitrateKbps, qualityName, strippedCodecString, maxFragSizeBytes);
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    /**
     * @return A RubyVideoQualityLevel representing the VideoQualityLevel that the
     * passed-in QualityLevelHandle points to.
     */
    static RubyVideoQualityLevel newQualityLevelFromHandle(final long handle,
                                                           final RubyManifestParserJni manifestParserJni) {
        // The three JNI arrays are read by position. intData holds tag, bitrate in kbps and max
        // fragment size at 0..2. strData holds quality name then stripped codec string. videoData
        // holds max width then max height. If either side is reordered, fields are silently
        // swapped.
        final int[] intData = manifestParserJni.getQualityLevelIntMetaData(handle);
        final String[] strData = manifestParserJni.getQualityLevelStrMetaData(handle);
        final int[] videoData = manifestParserJni.getVideoQualityLevelMetaData(handle);
        return new RubyVideoQualityLevel(intData[0], intData[1], strData[0], strData[1], intData[2],
                videoData[0], videoData[1]);
    }

    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }
}
