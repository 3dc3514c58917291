package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A pair of an audio stream and a quality level.
 */
public class AudioStreamAndQualityPair {

    /**
     * The selected audio stream.
     */
    @Nonnull
    private final StreamIndex mStreamIndex;

    /**
     * The selected audio quality level.
     */
    @Nonnull
    private final AudioQualityLevel mAudioQualityLevel;

    /**
     * @param streamIndex          The Audio Stream index which this quality level belongs to.
     * @param audioQualityLevel    The Audio Quality level to use.
     */
    public AudioStreamAndQualityPair(@Nonnull final StreamIndex streamIndex, @Nonnull final AudioQualityLevel audioQualityLevel) {
        // Null arguments fail here, at construction, rather than later when the pair is read.
        mStreamIndex = Preconditions.checkNotNull(streamIndex, "streamIndex");
        mAudioQualityLevel = Preconditions.checkNotNull(audioQualityLevel, "audioQualityLevel");
    }

    @Nonnull
    public StreamIndex getAudioStream() {
        return mStreamIndex;
    }

    @Nonnull
    public AudioQualityLevel getAudioQualityLevel() {
        return mAudioQualityLevel;
    }

}
