package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.AudioStreamType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A component which gives the audio stream and audio quality level selection which prioritizes order of
 * preferred audio track ids for streams matching the preferred audio format, and otherwise falls back to
 * {@link AudioFormatBasedStreamAndQualitySelector}.
 */
public class AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector implements AudioStreamAndQualitySelector {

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
     * The preferred order of audio track ids.
     */
    @Nonnull
    private final List<String> mOrderedPreferredAudioTrackIds;

    /**
     * The fallback audio stream and quality selector used if no stream matches a preferred audio track id.
     */
    @Nonnull
    private final AudioFormatBasedStreamAndQualitySelector mFallbackSelector;

    /**
     * Builds its fallback from the same cap and 4CC, so both selection stages apply identical
     * limits.
     */
    public AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(final int bitrateCap, @Nonnull final String preferredFourCC,
            @Nonnull final List<String> preferredAudioTrackIds) {
        this(bitrateCap, preferredFourCC, preferredAudioTrackIds, new AudioFormatBasedStreamAndQualitySelector(bitrateCap, preferredFourCC));
    }

    /**
     * Lets tests supply the fallback selector. bitrateCap must be above zero, and null arguments
     * throw NullPointerException. The track id list is stored as given, so later changes to it
     * change selection.
     */
    @VisibleForTesting
    AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(final int bitrateCap, @Nonnull final String preferredFourCC,
            @Nonnull final List<String> preferredAudioTrackIds, @Nonnull final AudioFormatBasedStreamAndQualitySelector audioFormatBasedStreamAndQualitySelector) {
        Preconditions.checkArgument(bitrateCap > 0, "bitrateCap must be positive");
        mBitrateCap = bitrateCap;
        mPreferredFourCC = Preconditions.checkNotNull(preferredFourCC, "preferredFourCC");
        mOrderedPreferredAudioTrackIds = Preconditions.checkNotNull(preferredAudioTrackIds, "preferredAudioTrackIds");
        mFallbackSelector = Preconditions.checkNotNull(audioFormatBasedStreamAndQualitySelector, "audioFormatBasedStreamAndQualitySelector");
    }

    @Override
    @Nonnull
    public List<AudioStreamAndQualityPair> select(@Nonnull final List<StreamIndex> audioStreams) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        // These checks run before either stage. An empty list, or a first stream with no quality
        // levels, throws IllegalArgumentException even though the fallback would also be used.
        // Only the first stream is checked.
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");
        Preconditions.checkArgument(audioStreams.get(0).getSortedQualityLevels(FIRST_CHUNK_INDEX).length != 0,
                "audio stream index must have at least one quality level");

        // Atmos streams are matched by the DDP stream 4CC.
        final String updatedPreferredFourCC =
                AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(mPreferredFourCC) ? AudioStreamType.DDP.getFourCC() : mPreferredFourCC;
        final List<AudioStreamAndQualityPair> audioBitratesForPreferredAudioTrackIdsMatch =
                selectBitrateQualityPairsWithFourCCAndPreferredAudioTrackIdsMatch(audioStreams, updatedPreferredFourCC);

        // If best audio streams and qualities were available then set them, otherwise fall back to normal selection using a global format based stream selector.
        if (!audioBitratesForPreferredAudioTrackIdsMatch.isEmpty()) {
            return audioBitratesForPreferredAudioTrackIdsMatch;
        } else {
            // Reached when no stream matches a preferred track id, or when matching streams have
            // no level of the preferred 4CC at or under the cap.
            return mFallbackSelector.select(audioStreams);
        }
    }

    /**
     * Gets the highest bitrate pair among the {@link StreamIndex} objects whose parent 4CC matches the given one
     * and whose audio track id is one of the preferred audio track ids.
     * @param audioStreams The audio stream indexes to search
     * @param fourCC The 4CC the parent stream must match
     */
    @Nonnull
    private List<AudioStreamAndQualityPair> selectBitrateQualityPairsWithFourCCAndPreferredAudioTrackIdsMatch(@Nonnull final List<StreamIndex> audioStreams,
                                                                                                              @Nonnull final String fourCC) {
        final List<StreamIndex> streamIndexesWithPreferredTracks = getAllParentFourCCMatchWithRespectToPreferredAudioTrackIds(audioStreams, fourCC);
        if (!streamIndexesWithPreferredTracks.isEmpty()) {
            // Streams were matched with updatedPreferredFourCC, but levels are filtered here with
            // the original mPreferredFourCC. The result is the highest bitrate across all matched
            // streams, so track id order only breaks ties. For example, a second-ranked track at
            // 384000 beats a first-ranked track at 192000.
            final AudioStreamAndQualityPair bestAudioStreamAndQualityToStream =
                    AudioStreamSelectionUtils.getHighestBitratePair(streamIndexesWithPreferredTracks, mPreferredFourCC, mBitrateCap);
            if (bestAudioStreamAndQualityToStream != null) {
                return ImmutableList.of(bestAudioStreamAndQualityToStream);
            }
        }

        return ImmutableList.of();
    }

    /**
     * Finds all matches of {@link StreamIndex#getAudioTrackId(int)} with respect to order of audio track ids.
     *
     * @param audioStreams Streams to search for all parent with given 4CC and preferred audio ordered list.
     * @param fourCC Desired parent 4CC.
     * @return List of stream indexes with tracks matching with order preference to the preferred audio track ids.
     */
    @Nonnull
    private List<StreamIndex> getAllParentFourCCMatchWithRespectToPreferredAudioTrackIds(@Nonnull final List<StreamIndex> audioStreams,
                                                                                         @Nonnull final String fourCC) {
        final ImmutableList.Builder<StreamIndex> streamIndexesMatchingPreferredTracksBuilder = new ImmutableList.Builder<>();

        // The outer loop runs over track ids, so the list comes out in preference order. A stream
        // is added once for each id it matches, so duplicate ids in the preference list give
        // duplicate entries.
        for (final String preferredAudioTrackId : mOrderedPreferredAudioTrackIds) {
            for (final StreamIndex streamIndex : audioStreams) {
                // The stream 4CC comparison is case-sensitive, while the track id comparison below
                // ignores case.
                if (fourCC.equals(streamIndex.getFourCC())) {
                    // Only the track id at index 0 is compared.
                    if (preferredAudioTrackId.equalsIgnoreCase(streamIndex.getAudioTrackId(0))) {
                        streamIndexesMatchingPreferredTracksBuilder.add(streamIndex);
                    }
                }
            }
        }
        final List<StreamIndex> streamIndexesMatchingPreferredTracks = streamIndexesMatchingPreferredTracksBuilder.build();
        return streamIndexesMatchingPreferredTracks;
    }

}
