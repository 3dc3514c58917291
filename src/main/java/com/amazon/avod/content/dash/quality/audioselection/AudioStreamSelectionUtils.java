package com.amazon.avod.content.dash.quality.audioselection;

import static com.amazon.avod.content.dash.quality.audioselection.AudioStreamAndQualitySelector.FIRST_CHUNK_INDEX;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utilities for audio stream and audio quality selection.
 */
public class AudioStreamSelectionUtils {

    /**
     * The fetch the audio bitrate pair for the pair of the lowest bitrate.
     *
     * @param audioStreams Audio Streams to search and found lowest bitrate for.
     * @return The pair/match with lowest bitrate and no type matching.
     */
    @Nonnull
    public static AudioStreamAndQualityPair getLowestBitratePair(@Nonnull final List<StreamIndex> audioStreams) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");
        // Only the first stream is checked. Every stream must have at least one level, because a
        // later stream without levels throws ArrayIndexOutOfBoundsException at index 0 below.
        Preconditions.checkArgument(audioStreams.get(0).getSortedQualityLevels(FIRST_CHUNK_INDEX).length != 0,
                "audio stream index must have at least one quality level");

        StreamIndex audioStream = null;
        int bitrate = Integer.MAX_VALUE;
        for (final StreamIndex stream : audioStreams) {
            // Index 0 is taken as the stream's lowest level, which holds only if
            // getSortedQualityLevels sorts by ascending bitrate. With strict <, the earlier stream
            // wins ties.
            final int newBitRate = stream.getSortedQualityLevels(FIRST_CHUNK_INDEX)[0].getBitrate();
            if (newBitRate < bitrate) {
                bitrate = newBitRate;
                audioStream = stream;
            }
        }
        // The cast assumes every level of an audio stream is an AudioQualityLevel.
        return new AudioStreamAndQualityPair(audioStream, (AudioQualityLevel) audioStream.getSortedQualityLevels(FIRST_CHUNK_INDEX)[0]);
    }

    /**
     * The fetch the audio bitrate pair for the pair of the lowest bitrate, using the order of 4CC (if desired).
     * This lowest bitrate matches a 4CC if provided.
     *
     * @param audioStreams Audio Streams to search and found lowest bitrate for.
     * @param fourCC Optional 4CC, null if any 4CC is fine to be returned.
     * @return The pair/match with lowest bitrate and optional 4CC matching, or null if none matches.
     */
    @Nullable
    public static AudioStreamAndQualityPair getLowestBitratePair(@Nonnull final List<StreamIndex> audioStreams, @Nullable final String fourCC) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");
        Preconditions.checkArgument(audioStreams.get(0).getSortedQualityLevels(FIRST_CHUNK_INDEX).length != 0,
                "audio stream index must have at least one quality level");

        StreamIndex audioStream = null;
        AudioQualityLevel audioQualityLevel = null;
        int bitrate = Integer.MAX_VALUE;
        for (final StreamIndex stream : audioStreams) {
            // The loop stops at the first level that matches the 4CC and beats the current
            // minimum. This relies on ascending sort order. The 4CC comparison here ignores case.
            for (final QualityLevel qualityLevel : stream.getSortedQualityLevels(FIRST_CHUNK_INDEX)) {
                final int newBitRate = qualityLevel.getBitrate();
                if (((fourCC == null) || qualityLevel.getFourCC().equalsIgnoreCase(fourCC)) && (newBitRate < bitrate)) {
                    bitrate = newBitRate;
                    audioStream = stream;
                    // Explicitly cast because we know its an audio quality level
                    audioQualityLevel = (AudioQualityLevel) qualityLevel;
                    break;
                }
            }
        }
        if (audioQualityLevel != null) {
            return new AudioStreamAndQualityPair(audioStream, audioQualityLevel);
        } else {
            return null;
        }
    }

    /**
     * Finds the bitrate pair for the pair of the highest bitrate, using the order of 4CC (if desired) and with bitrate cap.
     * This highest bitrate is a match if provided.
     *
     * @param audioStreams Audio Streams to search and found highest bitrate for.
     * @param fourCC Optional 4CC, null if any 4CC is fine to be returned.
     * @param bitrateCap Maximum bitrate desired, must be positive integer.
     *
     * @return The pair/match with highest bitrate and optional 4CC matching, or null if none matches.
     *
     * @see #getHighestBitratePairsPerAudioStream(List, String, int)
     */
    @Nullable
    public static AudioStreamAndQualityPair getHighestBitratePair(@Nonnull final List<StreamIndex> audioStreams,
                                                                  @Nullable final String fourCC,
                                                                  final int bitrateCap) {
        final List<AudioStreamAndQualityPair> audioStreamAndQualityPairsPerStream =
                getHighestBitratePairsPerAudioStream(audioStreams, fourCC, bitrateCap);

        if (audioStreamAndQualityPairsPerStream.isEmpty()) {
            return null;
        } else {
            AudioStreamAndQualityPair highestBitratePair = null;
            // Starting at 0 means a pair with bitrate 0 or below is never chosen. With strict >,
            // the earliest stream in the list wins ties, which keeps caller order as the
            // tie-breaker.
            int bitrate = 0;
            for (final AudioStreamAndQualityPair pairForStream : audioStreamAndQualityPairsPerStream) {
                final int newBitRate = pairForStream.getAudioQualityLevel().getBitrate();
                if (newBitRate > bitrate) {
                    bitrate = newBitRate;
                    highestBitratePair = pairForStream;
                }
            }

            return highestBitratePair;
        }
    }

    /**
     * Gets highest bitrate level from each audio stream, provided it matches 4CC if desired, and with a bitrate cap.
     *
     * @param audioStreams Audio Streams to search and found highest bitrate for, must not be empty.
     * @param fourCC Optional 4CC, null if any 4CC is fine to be returned.
     * @param bitrateCap Maximum bitrate desired, must be positive integer.

     * @return The pairs/matches with highest bitrate per stream and optional 4CC matching, may be empty.
     */
    @Nonnull
    public static List<AudioStreamAndQualityPair> getHighestBitratePairsPerAudioStream(@Nonnull final List<StreamIndex> audioStreams,
                                                                                       @Nullable final String fourCC, final int bitrateCap) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        // Per-stream quality levels are checked inside getHighestBitratePairForSingleAudioStream,
        // so any stream with no levels throws IllegalArgumentException.
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");

        ImmutableList.Builder<AudioStreamAndQualityPair> audioStreamsPairBuilder = new ImmutableList.Builder<>();
        for (final StreamIndex stream : audioStreams) {
            final AudioStreamAndQualityPair streamPair = getHighestBitratePairForSingleAudioStream(stream, fourCC, bitrateCap);
            if (streamPair != null) {
                audioStreamsPairBuilder.add(streamPair);
            }
        }
        return audioStreamsPairBuilder.build();
    }

    /**
     * Finds the highest bitrate for a single {@link StreamIndex} for audio, which is the highest level, matches search 4CC if provided, and with a bitrate cap.
     * @param audioStream Single audio stream. May not be null.
     * @param fourCC Optional 4CC, null if any 4CC is fine to be selected.
     * @param bitrateCap Maximum bitrate desired, must be positive integer.
     * @return The single audio pair selected, or null if no level matches.
     */
    @Nullable
    public static AudioStreamAndQualityPair getHighestBitratePairForSingleAudioStream(@Nonnull final StreamIndex audioStream,
                                                                                      @Nullable final String fourCC,
                                                                                      final int bitrateCap) {
        Preconditions.checkNotNull(audioStream, "audioStreams");
        Preconditions.checkArgument(audioStream.getSortedQualityLevels(FIRST_CHUNK_INDEX).length != 0,
                "audio stream index must have at least one quality level");

        StreamIndex bestStream = null;
        AudioQualityLevel bestAudioQualityLevel = null;
        // All levels are scanned without breaking, so sort order does not matter here. The cap is
        // inclusive. For example, levels 96000, 192000 and 384000 with cap 256000 give 192000, and
        // with cap 64000 give null.
        int bitrate = 0;
        for (final QualityLevel qualityLevel : audioStream.getSortedQualityLevels(FIRST_CHUNK_INDEX)) {
            final int newBitRate = qualityLevel.getBitrate();
            if ((fourCC == null) || qualityLevel.getFourCC().equalsIgnoreCase(fourCC)) {
                if ((newBitRate > bitrate) && (newBitRate <= bitrateCap)) {
                    bitrate = newBitRate;
                    // This is always the audioStream argument. It is assigned only together with a
                    // match so that both fields stay in step.
                    bestStream = audioStream;
                    // Explicitly cast because we know its an audio quality level
                    bestAudioQualityLevel = (AudioQualityLevel) qualityLevel;
                }
            }
        }

        if (bestAudioQualityLevel != null) {
            return new AudioStreamAndQualityPair(bestStream, bestAudioQualityLevel);
        } else {
            return null;
        }
    }

    /**
     * Checks if give {@link StreamIndex} has any quality level under the desired cap.
     * @param audioStream Audio stream to check bitrate against
     * @param bitrateCap Maximum bitrate desired, must be positive integer.
     * @return If any level is under the bitrate cap for the audio stream.
     */
    public static boolean hasQualityLevelUnderBitrateCap(@Nonnull final StreamIndex audioStream, final int bitrateCap) {
        Preconditions.checkNotNull(audioStream, "audioStream");
        // Stream-level 4CC is ignored; every level counts.
        Preconditions.checkArgument(audioStream.getSortedQualityLevels(FIRST_CHUNK_INDEX).length != 0,
                "audio stream index must have at least one quality level");

        for (final QualityLevel qualityLevel : audioStream.getSortedQualityLevels(FIRST_CHUNK_INDEX)) {
            final int newBitRate = qualityLevel.getBitrate();
            // Inclusive, so a level exactly at the cap counts. Because empty streams are rejected
            // above, false means every level is above the cap.
            if (newBitRate <= bitrateCap) {
                return true;
            }
        }

        return false;
    }

}
