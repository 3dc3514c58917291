package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.smoothstream.StreamingUtils;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Selector that selects audio streams based on the passed audio track ids list
 */
public class AudioTrackIdBasedStreamAndQualitySelector implements AudioStreamAndQualitySelector {

    /**
     * Order matters: for each id, in this order, at most one pair is added to the result.
     */
    private final List<String> mAudioTrackIds;
    private final String mPrimaryTrackId;
    private final int mPrimaryBitrateCap;
    private final int mSecondaryBitrateCap;
    private final String mPreferredFourCC;
    private final boolean mEnableSecondaryTrackQualityConfig;
    private final boolean mShouldEnableMultiPeriodLookUpForAudioTrackId;
    private final boolean mShouldUseRefPeriodAudioTrackId;

    /**
     * @param audioTrackIds  An ordered list of audio track ids, it selects audio tracks matching the order
     * @param primaryTrackId The audio track id the primary bitrate cap applies to; defaults to the first audio track id
     * @param bitrateCap     The maximum intended bitrate that can be selected based on the supported quality levels,
     *                       applied to the primary track when the secondary track quality config is enabled
     * @param preferredFourCC The preference for this particular audio stream code, if not present select non-atmos version
     */
    public AudioTrackIdBasedStreamAndQualitySelector(@Nonnull final List<String> audioTrackIds,
                                                     @Nullable final String primaryTrackId,
                                                     final int bitrateCap,
                                                     final int secondaryBitrateCap,
                                                     @Nonnull final String preferredFourCC,
                                                     final boolean enableSecondaryTrackQualityConfig) {
        // Both feature flags are read from the config singleton once, here; later config changes
        // do not affect this instance.
        this(audioTrackIds, primaryTrackId, bitrateCap, secondaryBitrateCap, preferredFourCC,
                enableSecondaryTrackQualityConfig,
                AuxiliaryCardsConfig.getInstance().shouldEnableMultiPeriodLookUpForAudioTrackId(),
                AuxiliaryCardsConfig.getInstance().shouldUseRefPeriodAudioTrackId());
    }

    /**
     * Takes the feature flags directly instead of reading the config.
     */
    @VisibleForTesting
    AudioTrackIdBasedStreamAndQualitySelector(@Nonnull final List<String> audioTrackIds,
                                              @Nullable final String primaryTrackId,
                                              final int bitrateCap,
                                              final int secondaryBitrateCap,
                                              @Nonnull final String preferredFourCC,
                                              final boolean enableSecondaryTrackQualityConfig,
                                              final boolean shouldEnableMultiPeriodLookUpForAudioTrackId,
                                              final boolean shouldUseRefPeriodAudioTrackId) {
        mAudioTrackIds = Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
        Preconditions.checkState(mAudioTrackIds.size() > 0, "audioTrackIds cannot be empty");
        Preconditions.checkState(bitrateCap > 0, "bitrate must be positive");
        // A primary id that is not in the list is kept as given; then every listed id gets the
        // secondary cap.
        mPrimaryTrackId = primaryTrackId == null ? audioTrackIds.get(0) : primaryTrackId;
        mPrimaryBitrateCap = bitrateCap;
        mSecondaryBitrateCap = secondaryBitrateCap;
        mPreferredFourCC = Preconditions.checkNotNull(preferredFourCC, "preferredFourCC");
        mEnableSecondaryTrackQualityConfig = enableSecondaryTrackQualityConfig;
        mShouldEnableMultiPeriodLookUpForAudioTrackId = shouldEnableMultiPeriodLookUpForAudioTrackId;
        mShouldUseRefPeriodAudioTrackId = shouldUseRefPeriodAudioTrackId;
    }

    @Nonnull
    @Override
    public List<AudioStreamAndQualityPair> select(@Nonnull final List<StreamIndex> audioStreams) {
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(!audioStreams.isEmpty(), "audioStreams cannot be empty");
        // Only the first stream's period-0 quality levels are required to be non-empty.
        Preconditions.checkArgument(audioStreams.get(0).getSortedQualityLevels(0).length != 0, "audio stream index must have at least one quality level");

        // This path resolves track ids through getAudioTrackId, so the reference-period and
        // multi-period lookups apply. The path below compares only the period-0 id.
        if (mEnableSecondaryTrackQualityConfig) {
            return selectUsingSecondaryBitrateCap(audioStreams);
        }

        // If the preferred format is Atmos, match streams against DD+
        String preferredFormat = AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(mPreferredFourCC) ?
            AudioStreamType.DDP.getFourCC() : mPreferredFourCC;

        // A duplicate id in mAudioTrackIds adds the same stream's pair again.
        final List<AudioStreamAndQualityPair> bitrateQualityPairs = new ArrayList<>();

        for (final String audioTrackId : mAudioTrackIds) {
            // Only the first stream whose period-0 id matches is examined, because both outcomes
            // below end with break. A later stream with the same id in the preferred format is
            // never reached.
            for (final StreamIndex audioStream : audioStreams) {
                // Only the audio track id of the first period is compared
                if (audioTrackId.equals(audioStream.getAudioTrackId(0))) {
                    // See if the preferred format is in the list of streams available
                    if (preferredFormat.equals(audioStream.getFourCC())) {
                        final AudioStreamAndQualityPair pair =
                                AudioStreamSelectionUtils.getHighestBitratePair(ImmutableList.of(audioStream), mPreferredFourCC, mPrimaryBitrateCap);

                        if (pair != null) {
                            bitrateQualityPairs.add(pair);
                            // Found the pair we are done with
                            break;
                        }
                    }

                    // Otherwise find the highest bitrate pair of the stream regardless of format
                    final AudioStreamAndQualityPair pair =
                            AudioStreamSelectionUtils.getHighestBitratePair(ImmutableList.of(audioStream), null, mPrimaryBitrateCap);
                    // A null pair means the stream has nothing usable under the primary cap.
                    if (pair != null) {
                        bitrateQualityPairs.add(pair);
                    } else {
                        // Nothing under the cap, fall back to the lowest bitrate of the stream
                        final AudioStreamAndQualityPair lowestBitratePair =
                                AudioStreamSelectionUtils.getLowestBitratePair(ImmutableList.of(audioStream));

                        bitrateQualityPairs.add(lowestBitratePair);
                    }

                    // Stop looking for the next audio stream
                    break;
                }
            }
        }

        // Reached only when no listed id matched any stream. The primary cap is ignored here.
        if (bitrateQualityPairs.isEmpty()) {
            PlayerDLog.warnf("Cannot find any audio streams for the given audio track ids, selecting the lowest audio bitrate");
            bitrateQualityPairs.add(AudioStreamSelectionUtils.getLowestBitratePair(audioStreams));
        }

        return bitrateQualityPairs;
    }

    @Nonnull
    private List<AudioStreamAndQualityPair> selectUsingSecondaryBitrateCap(@Nonnull final List<StreamIndex> originalAudioStreams) {
        // If the preferred format is Atmos, match streams against DD+
        String preferredFormat = AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(mPreferredFourCC) ?
                AudioStreamType.DDP.getFourCC() : mPreferredFourCC;

        List<AudioStreamAndQualityPair> filteredPairs = new ArrayList<>();

        for (final String audioTrackId : mAudioTrackIds) {

            final List<StreamIndex> streamIndicesUnderCap = new ArrayList<>();
            final List<StreamIndex> streamIndicesOverCap = new ArrayList<>();
            // The primary id gets mPrimaryBitrateCap and every other id gets mSecondaryBitrateCap,
            // which the constructor does not validate.
            final int bitrateCap = audioTrackId.equals(mPrimaryTrackId) ? mPrimaryBitrateCap : mSecondaryBitrateCap;

            for (final StreamIndex audioStream : originalAudioStreams) {
                final String trackId = getAudioTrackId(audioStream);

                // Streams whose id cannot be resolved are never matched to any requested id.
                if (trackId != null && trackId.equals(audioTrackId)) {
                    // A stream counts as under the cap if at least one of its quality levels is;
                    // all other matching streams go to the over-cap group.
                    if (AudioStreamSelectionUtils.hasQualityLevelUnderBitrateCap(audioStream, bitrateCap)) {
                        streamIndicesUnderCap.add(audioStream);
                    } else {
                        streamIndicesOverCap.add(audioStream);
                    }
                }
            }

            // Find highest quality streams under bitrate cap for the given track id for preferred format,
            // if not found just pick the first one as a fallback
            // If there is no stream under the bitrate cap, choose the lowest bitrate for preferred audio format
            // if not found then choose any lowest bitrate stream available
            if (streamIndicesUnderCap.size() > 0) {
                AudioStreamAndQualityPair pair = null;
                // Candidates are tried in input stream order, and the first preferred-format
                // stream yielding a pair wins.
                for (final StreamIndex index : streamIndicesUnderCap) {
                    if (!preferredFormat.equals(index.getFourCC())) {
                        continue;
                    }

                    pair = AudioStreamSelectionUtils.getHighestBitratePair(
                            ImmutableList.of(index), preferredFormat, bitrateCap);
                    if (pair != null) {
                        break;
                    }
                }

                // Falls back to the first under-cap stream in any format, with the same cap as
                // above.
                if (pair == null) {
                    pair = AudioStreamSelectionUtils.getHighestBitratePair(
                            ImmutableList.of(streamIndicesUnderCap.get(0)), null,
                            audioTrackId.equals(mPrimaryTrackId) ? mPrimaryBitrateCap : mSecondaryBitrateCap);
                }
                filteredPairs.add(pair);

            } else if (!streamIndicesOverCap.isEmpty()) {
                // No level of any matching stream fits the cap. Take the lowest bitrate in the
                // preferred format, else the lowest in any format.
                AudioStreamAndQualityPair pair = AudioStreamSelectionUtils.getLowestBitratePair(
                        streamIndicesOverCap, preferredFormat);

                if (pair == null) {
                    pair = AudioStreamSelectionUtils.getLowestBitratePair(streamIndicesOverCap);
                }
                filteredPairs.add(pair);
            }
        }

        // Ids with no matching stream add nothing. If none matched at all, the overall lowest
        // bitrate is returned, so the list is not left empty.
        if (filteredPairs.isEmpty()) {
            PlayerDLog.warnf("Cannot find any audio streams for the given audio track ids, selecting the lowest audio bitrate");
            filteredPairs.add(AudioStreamSelectionUtils.getLowestBitratePair(originalAudioStreams));
        }
        return filteredPairs;
    }

    /**
     * Resolution order: the reference-period id (only with its flag), then the period-0 id, then
     * the first valid id across periods (only with its flag). Empty strings count as missing, and
     * null means unresolved.
     */
    @Nullable
    private String getAudioTrackId(@Nonnull final StreamIndex audioStream) {
        String audioTrackId = mShouldUseRefPeriodAudioTrackId ? audioStream.getRefPeriodAudioTrackId() : null;

        if (Strings.isNullOrEmpty(audioTrackId)) {
            // Fall back to the audio track id of the first period
            audioTrackId = audioStream.getAudioTrackId(0);
        }

        if (!Strings.isNullOrEmpty(audioTrackId)) {
            return audioTrackId;
        } else if (mShouldEnableMultiPeriodLookUpForAudioTrackId) {
            return StreamingUtils.getFirstValidAudioTrack(audioStream);
        }
        return null;
    }
}
