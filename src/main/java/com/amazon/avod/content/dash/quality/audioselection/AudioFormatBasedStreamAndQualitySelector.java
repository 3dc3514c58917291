package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.AudioStreamType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A component which gives the audio stream and audio quality level selection with
 * prioritizing the preferred 4CC, then audio streams of any 4CC.
 */
public class AudioFormatBasedStreamAndQualitySelector implements AudioStreamAndQualitySelector {

    /**
     * The maximum audio bitrate that could be streamed.
     */
    private final int mBitrateCap;

    /**
     * The preferred 4CC for audio streams.
     */
    @Nonnull
    private final String mPreferredFourCC;

    /**
     * @param bitrateCap The maximum bitrate (in bps) that the audio stream can be.
     * @param preferredFourCC The preferred 4CC for audio streams.
     */
    public AudioFormatBasedStreamAndQualitySelector(final int bitrateCap, @Nonnull final String preferredFourCC) {
        // bitrateCap must be above zero, and a null preferredFourCC throws NullPointerException.
        Preconditions.checkArgument(bitrateCap > 0, "bitrateCap must be positive");
        mBitrateCap = bitrateCap;
        mPreferredFourCC = Preconditions.checkNotNull(preferredFourCC, "preferredFourCC");
    }

    @Override
    @Nonnull
    public List<AudioStreamAndQualityPair> select(@Nonnull final List<StreamIndex> audioStreams) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");
        // Only the first stream is checked for quality levels.
        Preconditions.checkArgument(audioStreams.get(0).getSortedQualityLevels(FIRST_CHUNK_INDEX).length != 0,
                "audio stream index must have at least one quality level");

        // Atmos streams are matched by the DDP stream 4CC.
        final String updatedPreferredFourCC =
                AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(mPreferredFourCC) ? AudioStreamType.DDP.getFourCC() : mPreferredFourCC;
        StreamIndex nativeParentFourCCsStreamIndex = null;
        // Only the first stream with the matching 4CC is used. Later streams with the same 4CC are
        // not tried, even when the first has no level under the cap. The comparison is
        // case-sensitive.
        for (final StreamIndex streamIndex : audioStreams) {
            if (updatedPreferredFourCC.equals(streamIndex.getFourCC())) {
                nativeParentFourCCsStreamIndex = streamIndex;
                break;
            }
        }
        final AudioStreamAndQualityPair bestAudioStreamAndQualityForNativeDDP;
        if (nativeParentFourCCsStreamIndex != null) {
            bestAudioStreamAndQualityForNativeDDP =
                    AudioStreamSelectionUtils.getHighestBitratePair(ImmutableList.of(nativeParentFourCCsStreamIndex), mPreferredFourCC, mBitrateCap);
        } else {
            bestAudioStreamAndQualityForNativeDDP = null;
        }
        if (bestAudioStreamAndQualityForNativeDDP != null) {
            // If the first stream with the preferred 4CC has a matching quality under the cap, use it.
            return ImmutableList.of(bestAudioStreamAndQualityForNativeDDP);
        }
        // A null 4CC lets levels of any format qualify.
        final AudioStreamAndQualityPair bestAudioStreamAndQualityAnyFourCC =
                AudioStreamSelectionUtils.getHighestBitratePair(audioStreams, null, mBitrateCap);
        if (bestAudioStreamAndQualityAnyFourCC != null) {
            // Otherwise use the best stream of any 4CC under the cap.
            return ImmutableList.of(bestAudioStreamAndQualityAnyFourCC);
        } else {
            // If no streams are found with bitrates lower than the cap, then return lowest bitrate possible from all indexes.
            return ImmutableList.of(AudioStreamSelectionUtils.getLowestBitratePair(audioStreams));
        }
    }

}
