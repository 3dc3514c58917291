/*
 * Returns exactly one audio stream and quality level, the one whose bitrate is nearest the
 * configured target. It asks each stream for its closest quality level at period 0 and keeps the
 * stream with the smallest absolute bitrate gap.
 */
package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * This strategy selects audio streams with bitrates closest to the intended bitrate
 */
public class FixedAudioStreamAndQualitySelector implements AudioStreamAndQualitySelector {

    private final int mBitrate;

    /**
     * The target must be strictly positive, so both zero and negative values throw
     * IllegalArgumentException.
     */
    public FixedAudioStreamAndQualitySelector(@Nonnegative final int bitrate) {
        Preconditions.checkArgument(bitrate > 0, "bitrate must be non negative");
        mBitrate = bitrate;
    }

    @Nonnull
    @Override
    public List<AudioStreamAndQualityPair> select(@Nonnull final List<StreamIndex> audioStreams) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(audioStreams.size() > 0, "Number of audio streams must be positive");

        int difference = Integer.MAX_VALUE;
        // The result starts as the first stream's first sorted quality level, and any real
        // difference below Integer.MAX_VALUE replaces it.
        StreamIndex stream = audioStreams.get(0);
        AudioQualityLevel level = (AudioQualityLevel) stream.getSortedQualityLevels(0)[0];
        for (final StreamIndex audioStream : audioStreams) {
            final QualityLevel closestQualityLevel = audioStream.getClosestQualityLevel(0, mBitrate);
            final int bitrateDifference = Math.abs(closestQualityLevel.getBitrate() - mBitrate);

            // Because the comparison is strict, the earlier stream wins a tie; for example, with a
            // target of 128000 and closest levels of 96000 and 160000 (each 32000 away), the first
            // stream is kept.
            if (bitrateDifference < difference) {
                difference = bitrateDifference;
                stream = audioStream;
                level = (AudioQualityLevel) closestQualityLevel;
            }
        }

        return ImmutableList.of(new AudioStreamAndQualityPair(stream, level));
    }
}
