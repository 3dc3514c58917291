/*
 * Chooses one audio stream by matching streams against an ordered list of preferred track ids,
 * keeping only formats at or below the preferred format. select maps an Atmos preference to DD+,
 * collects candidates grouped by preference rank, and asks the shared utility for the
 * highest-bitrate pair under the cap. If there are no candidates, or none yields a pair, the whole
 * decision is delegated to the audio-format based fallback selector. The public constructor builds
 * that fallback with the same cap and fourCC.
 */
package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Selects the highest bitrate stream whose format is the preferred or a lower one and whose audio track id
 * (or, when the stream has none, language) matches one of the ordered preferred audio track ids.
 * Falls back to audio format based stream selection when nothing matches.
 */
public class PreferredOrLowerAudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector implements AudioStreamAndQualitySelector {

    private final int mBitrateCap;
    private final String mPreferredFourCC;
    private final List<String> mOrderedPreferredAudioTrackIds;
    private final AudioFormatBasedStreamAndQualitySelector mFallbackSelector;

    public PreferredOrLowerAudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(final int bitrateCap,
                                                                                       @Nonnull final String preferredFourCC,
                                                                                       @Nonnull final List<String> orderedPreferredAudioTrackIds) {
        this(bitrateCap, preferredFourCC, orderedPreferredAudioTrackIds,
                new AudioFormatBasedStreamAndQualitySelector(bitrateCap, preferredFourCC));
    }

    /**
     * This constructor lets a fallback selector be injected; the public constructor builds one
     * from the same cap and fourCC.
     */
    @VisibleForTesting
    PreferredOrLowerAudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(
            final int bitrateCap, @Nonnull final String preferredFourCC, @Nonnull final List<String> orderedPreferredAudioTrackIds,
            @Nonnull final AudioFormatBasedStreamAndQualitySelector fallbackSelector) {
        // The cap must be positive. The track id list may be empty, in which case no stream can
        // match and every call goes to the fallback selector.
        Preconditions.checkArgument(bitrateCap > 0, "bitrateCap must be positive");
        mBitrateCap = bitrateCap;
        mPreferredFourCC = Preconditions.checkNotNull(preferredFourCC, "preferredFourCC");
        mOrderedPreferredAudioTrackIds = Preconditions.checkNotNull(orderedPreferredAudioTrackIds, "preferredAudioTrackIds");
        mFallbackSelector = Preconditions.checkNotNull(fallbackSelector, "audioFormatBasedStreamAndQualitySelector");
    }

    @Nonnull
    @Override
    public List<AudioStreamAndQualityPair> select(@Nonnull final List<StreamIndex> audioStreams) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");
        // Only the first stream is checked for having at least one quality level at period 0.
        Preconditions.checkArgument(audioStreams.get(0).getSortedQualityLevels(0).length != 0, "audio stream index must have at least one quality level");

        // An Atmos preference, compared case-insensitively, is matched as DD+, so the allowed
        // lower-or-equal format set is computed from DD+.
        String preferredFourCC = AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(mPreferredFourCC) ?
            AudioStreamType.DDP.getFourCC() : mPreferredFourCC;
        List<AudioStreamAndQualityPair> bitrateQualityPairs = selectBitrateQualityPairsWithFourCCAndPreferredAudioTrackIdsMatch(
            audioStreams, preferredFourCC);

        // Return the matched pair if there is one, otherwise default to the audio format based selector
        return !bitrateQualityPairs.isEmpty() ? bitrateQualityPairs : mFallbackSelector.select(audioStreams);
    }

    @Nonnull
    private List<AudioStreamAndQualityPair> selectBitrateQualityPairsWithFourCCAndPreferredAudioTrackIdsMatch(
            @Nonnull final List<StreamIndex> audioStreams,
            @Nonnull final String preferredFourCC) {
        final List<StreamIndex> sortedByScoreStreams = getBestFourCCForPreferredLanguage(audioStreams, preferredFourCC);
        if (!sortedByScoreStreams.isEmpty()) {
            final AudioStreamAndQualityPair audioStreamAndQualityPair =
                    AudioStreamSelectionUtils.getHighestBitratePair(sortedByScoreStreams, null, mBitrateCap);
            if (audioStreamAndQualityPair != null) {
                return ImmutableList.of(audioStreamAndQualityPair);
            }
        }

        // An empty result tells select to use the fallback selector.
        return ImmutableList.of();
    }

    /**
     * @param streamIndices          Candidate list
     * @param preferredFourCC        Preferred fourcc such as ec3
     * @return Filtered list of stream indices based on preferred audio fourCC and language
     */
    @Nonnull
    private List<StreamIndex> getBestFourCCForPreferredLanguage(
            @Nonnull final List<StreamIndex> streamIndices,
            @Nonnull final String preferredFourCC) {
        ImmutableList.Builder<StreamIndex> matchedAudioTracks = new ImmutableList.Builder<StreamIndex>();

        // Because the outer loop runs over preferences, candidates come out grouped by preference
        // rank. A stream matching several preferences is added once per match, so the list can
        // hold duplicates.
        for (final String preferredTrackId : mOrderedPreferredAudioTrackIds) {
            for (final StreamIndex audioStreamIndex : streamIndices) {
                // The allowed set is built from the preferred fourCC converted to a format,
                // expanded to formats ranked less than or equal to it. The stream's own fourCC is
                // converted the same way on the next line for comparison.
                Set<AudioFormat> preferredFourCCAsAudioFormats = AudioFormat.getLessThanOrEqualFormats(
                        AudioTrackUtils.convertFourCCToAudioFormat(preferredFourCC, null));
                AudioFormat streamFourCCAsAudioFormat = AudioTrackUtils.convertFourCCToAudioFormat(audioStreamIndex.getFourCC(), null);

                String preferredAudioTrackLanguage = getLanguageFromAudioTrackId(preferredTrackId);
                String manifestTrackLanguage = audioStreamIndex.getLanguage();
                String audioTrackId = audioStreamIndex.getAudioTrackId(0);
                // A null or empty first-period track id lets the stream match on language instead.
                boolean  hasNoAudioTrackId = (audioTrackId == null || audioTrackId.equals(""));
                boolean streamIdMatchesPreferredStreamId = preferredAudioTrackLanguage.equalsIgnoreCase(manifestTrackLanguage);
                // The track id comparison is exact and case-sensitive against the first-period id,
                // whereas the language comparison above ignores case.
                boolean preferredTrackIdMatch = (preferredTrackId.equals(audioTrackId));

                // The condition is met if the track id matches, or if the stream has no audio track id
                // and its language matches the language of the preferred track id
                if (preferredFourCCAsAudioFormats.contains(streamFourCCAsAudioFormat) &&
                        ((hasNoAudioTrackId && streamIdMatchesPreferredStreamId) || preferredTrackIdMatch)) {
                    matchedAudioTracks.add(audioStreamIndex);
                }
            }
        }
        return matchedAudioTracks.build();
    }

    /**
     * The language is the text before the first underscore; for example, "de_main_1" gives "de",
     * and an id with no underscore is returned whole.
     */
    private String getLanguageFromAudioTrackId(@Nonnull final String audioTrackId) {
        return audioTrackId.split("_")[0];
    }
}
