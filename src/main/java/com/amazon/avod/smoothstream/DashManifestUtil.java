package com.amazon.avod.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.smoothstream.dash.DashManifestJni;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class for Manifest Dash.
 */
public class DashManifestUtil
{
    /**
     * Accepts two letters, optionally followed by a hyphen and two or three letters or digits. For
     * example "en" and "en-US" match, but "eng" and "en_US" do not.
     */
    private static final String LANG_CODE_REGEX_PATTERN = "^[a-zA-Z]{2}(-[a-zA-Z0-9]{2,3})?$";

    /**
     * FourCCs for which a missing CodecPrivateData is accepted. Any codec not in this set is
     * reported as requiring it.
     */
    private static final Set<String> CODEC_PRIVATE_DATA_OPTIONAL_FOURCC = ImmutableSet.of(
            AudioStreamType.AACL.getFourCC(),
            AudioStreamType.AACH.getFourCC(),
            AudioStreamType.AACHV2.getFourCC(),
            VideoStreamType.AV01.getFourCC());

    /**
     * Checks whether the CodecPrivateData is optional for the codec
     * represented by the supplied FourCC.
     *
     * @param codecFourCC FourCC of a codec.
     * @return true if CodecPrivateData is optional, else false.
     */
    public static boolean isCodecPrivateDataOptional(@Nonnull final String codecFourCC)
    {
        Preconditions.checkNotNull(codecFourCC, "codecFourCC");
        return CODEC_PRIVATE_DATA_OPTIONAL_FOURCC.contains(codecFourCC);
    }

    /**
     * Determines if a specified chunk index is the last chunk.
     *
     * @param chunkCount number of chunks in the Timeline
     * @param chunkIndex index of the chunk to be checked
     * @return true if it is last chunk; otherwise, false
     */
    public static boolean isLastChunk(final int chunkCount, final int chunkIndex)
    {
        // All three checks throw IllegalArgumentException, so an empty timeline or an out-of-range
        // index never yields false.
        Preconditions.checkArgument(chunkCount > 0, "chunkCount");
        Preconditions.checkArgument(chunkIndex >= 0, "chunkIndex");
        Preconditions.checkArgument(chunkIndex < chunkCount, "Chunk index should be less than the number of chunks.");

        // For example, with chunkCount 5 only chunkIndex 4 is the last chunk.
        return chunkCount - 1 == chunkIndex;
    }

    /**
     * Given the target time in nanoseconds, determines the absolute chunk index holding the target time.
     *
     * @param timeScale is the time scale in which ticks are specified
     * @param manifestDashJni is the Manifest Dash JNI.
     * @param dashStream is the data representation of the Dash Stream
     * @param dashStreamTimeline is the data representation of the Dash Stream Timeline
     * @param chunkCount is the total number of chunks
     * @param targetTimeNanos is the target time in nanoseconds
     * @param applyStartOffset is true if the offset should be applied
     * @return chunk index which holds the media data at targetTimeNanos.
     */
    public static int getAbsoluteChunkIndexFromNanos(
            final long timeScale,
            @Nonnull final DashManifestJni manifestDashJni,
            final long dashStream,
            final long dashStreamTimeline,
            final int chunkCount,
            final long targetTimeNanos,
            final boolean applyStartOffset)
    {
        // Obtain chunk index starting with 0.
        final int relativeChunkIndex =
                getChunkIndexFromNanos(timeScale, manifestDashJni, dashStream, dashStreamTimeline, chunkCount,
                        targetTimeNanos, applyStartOffset);
        // Convert them to absolute index if applyStartOffset is true.
        return convertRelativeToAbsoluteIndex(manifestDashJni, dashStream, relativeChunkIndex, applyStartOffset);
    }

    /**
     * Convert segment number starting with 0 to absolute segment number.
     * The absolute segment number starts with the chunk start number of the stream's first quality level.
     * If flag applyStartOffset is false, it returns the segment number as-is.
     *
     * @param manifestDashJni is the Manifest Dash JNI.
     * @param dashStream is the data representation of the Dash Stream
     * @param relativeChunkIndex is the chunk index starts with 0
     * @param applyStartOffset is true if startNumber should be applied to return chunk index
     * @return absolute chunk index
     */
    public static int convertRelativeToAbsoluteIndex(@Nonnull final DashManifestJni manifestDashJni,
            final long dashStream, final int relativeChunkIndex, final boolean applyStartOffset)
    {
        // Only the chunk start number of quality level 0 is used, so every quality level of the
        // stream is assumed to share the same numbering.
        if (applyStartOffset)
        {
            // Example: with a start number of 1, relative index 0 becomes absolute index 1.
            final long qualityLevel = manifestDashJni.getStreamQualityLevel(dashStream, 0);
            return relativeChunkIndex + manifestDashJni.getQualityLevelChunkStartNumber(qualityLevel);
        }
        else
        {
            return relativeChunkIndex;
        }
    }

    /**
     * Convert absolute segment number to segment number starting with 0.
     * The absolute segment number starts with the chunk start number of the stream's first quality level.
     * If flag applyStartOffset is false, it returns the segment number as-is.
     *
     * @param manifestDashJni is the Manifest Dash JNI.
     * @param dashStream is the data representation of the Dash Stream
     * @param absoluteChunkIndex is the absolute index of the chunk
     * @param applyStartOffset is true if startNumber should be applied to return chunk index
     * @return un-changed chunk index if applyStartOffset is false and chunkIndex starting from zero
     *         if applyStartOffset is true.
     */
    public static int convertAbsoluteToRelativeIndex(@Nonnull final DashManifestJni manifestDashJni,
            final long dashStream, final int absoluteChunkIndex, final boolean applyStartOffset)
    {
        // The inverse of convertRelativeToAbsoluteIndex, and it reads the same quality level 0.
        // Converting one way and then back returns the original index.
        if (applyStartOffset)
        {
            final long qualityLevel = manifestDashJni.getStreamQualityLevel(dashStream, 0);
            return absoluteChunkIndex - manifestDashJni.getQualityLevelChunkStartNumber(qualityLevel);
        }
        else
        {
            return absoluteChunkIndex;
        }
    }

    /**
     * Given the target time in nanoseconds, determines the chunk index holding the target time.
     *
     * @param timeScale is the time scale in which ticks are specified
     * @param manifestDashJni Manifest Dash JNI wrapper.
     * @param dashStream Data representation of the DashStream
     * @param dashStreamTimeline Data representation of the DashStream Timeline.
     * @param chunkCount total number of chunks.
     * @param targetTimeNanos target time in nanoseconds
     * @param applyStartOffset If true, a target time past the last chunk is extrapolated to chunk indices beyond it.
     *                         If false, the last chunk index is returned for such a target time.
     * @return chunk index which holds the media data at targetTimeNanos.
     */
    static int getChunkIndexFromNanos(
            final long timeScale,
            @Nonnull final DashManifestJni manifestDashJni,
            final long dashStream,
            final long dashStreamTimeline,
            final int chunkCount,
            final long targetTimeNanos,
            final boolean applyStartOffset)
    {
        // A zero timeScale would make the tick-to-nanosecond conversion meaningless, and an empty
        // timeline has no last chunk to read.
        Preconditions.checkArgument(timeScale > 0, "timeScale");
        Preconditions.checkArgument(chunkCount > 0, "chunkCount");
        Preconditions.checkArgument(targetTimeNanos >= 0, "targetTimeNanos");
        Preconditions.checkNotNull(manifestDashJni, "manifestDashJni");

        int low = 0;
        int high = chunkCount - 1;

        // Template-based streams read chunk timing from the stream's SegmentTemplate. All others
        // read it from the timeline handle, so both handles must be valid for the kind of stream
        // passed.
        final boolean isSegmentTemplateBased = manifestDashJni.isSegmentTemplateBased(dashStream);
        final long lastChunkTimestampNanos =
                TimeSpan.nanosecondsFromTimeScale(
                        isSegmentTemplateBased
                        ? manifestDashJni.getStreamChunkTimeStampFromSegmentTemplate(dashStream, high)
                        : manifestDashJni.getStreamChunkTimestamp(dashStreamTimeline, high),
                        timeScale);
        final long lastChunkDurationNanos =
                TimeSpan.nanosecondsFromTimeScale(
                        isSegmentTemplateBased
                        ? manifestDashJni.getStreamChunkDurationFromSegmentTemplate(dashStream, high)
                        : manifestDashJni.getStreamChunkDurationFromSegmentDurations(dashStreamTimeline, high),
                        timeScale);

        // End of the last listed chunk. Target times at or past this point never enter the binary
        // search.
        final long lastChunkEndTimeNanos = lastChunkTimestampNanos + lastChunkDurationNanos;

        if (targetTimeNanos >= lastChunkEndTimeNanos)
        {
            // When extrapolating, adds one plus the number of whole last-chunk durations that have
            // elapsed past the end. For example, last chunk index 9 ending at 20s with a 2s duration
            // and a target of 25s gives 9 + 1 + 2 = 12. Without the offset, low is 0, so the last
            // index is returned.
            return high + (applyStartOffset ? 1 + (int) ((targetTimeNanos - lastChunkEndTimeNanos)
                    / lastChunkDurationNanos) : low);
        }

        // Binary search for the chunk whose time range contains the target time.
        while (low < high)
        {
            // Written as low + half the span so the sum of two large indices cannot overflow int.
            final int mid = low + ((high - low) / 2);

            final long chunkTimestampNanos =
                    TimeSpan.nanosecondsFromTimeScale(
                            isSegmentTemplateBased
                            ? manifestDashJni.getStreamChunkTimeStampFromSegmentTemplate(dashStream, mid)
                            : manifestDashJni.getStreamChunkTimestamp(dashStreamTimeline, mid),
                            timeScale);
            final long chunkDuration =
                    TimeSpan.nanosecondsFromTimeScale(
                            isSegmentTemplateBased
                            ? manifestDashJni.getStreamChunkDurationFromSegmentTemplate(dashStream, mid)
                            : manifestDashJni.getStreamChunkDurationFromSegmentDurations(dashStreamTimeline, mid),
                            timeScale);

            // The chunk ends at or before the target, so the target lies in a later chunk. A
            // chunk's end time is exclusive.
            if (chunkTimestampNanos + chunkDuration <= targetTimeNanos)
            {
                low = mid + 1;
            }
            else if (targetTimeNanos >= chunkTimestampNanos)
            {
                // The target lies in [start, start + duration) of this chunk.
                return mid;
            }
            else
            {
                // The target lies before this chunk starts.
                high = mid - 1;
            }
        }

        // Reached when the range narrows to one index without an exact hit, including a target
        // that falls in a gap between chunks. That index is returned as is.
        return low;
    }

    /**
     * Calculates the duration, in nanoseconds, of the specified set of chunks.
     *
     * @param timeScale is the time scale in which ticks are specified
     * @param manifestDashJni is the Manifest Dash JNI.
     * @param dashStream Data representation of the DashStream
     * @param dashTimeline Data representation of the DashStream Timeline.
     * @param chunkCount is the total number of chunk segments
     * @param fromAbsoluteIndex is an absolute index of the first chunk
     *                  If applyStartOffset is false, its chunk index needs to start with 0.
     *                  If applyStartOffset is true, chunk index starts with $SegmentTemplate@startNumber parsed from the
     *                  Manifest.
     * @param toAbsoluteIndex is an absolute index the last chunk
     * @param applyStartOffset If true, the startNumber attribute of the $SegmentTemplate is applied while returning the duration for the segments.
     * @return total duration of the specified segments in nanoseconds
     */
    public static long getChunksDurationInNanosFromAbsoluteIndices(
            final long timeScale,
            @Nonnull final DashManifestJni manifestDashJni,
            final long dashStream,
            final long dashTimeline,
            final int chunkCount,
            final int fromAbsoluteIndex,
            final int toAbsoluteIndex,
            final boolean applyStartOffset)
    {
        // Both ends use the same start number, so the span length is unchanged by the conversion.
        final int fromRelativeIndex = convertAbsoluteToRelativeIndex(manifestDashJni, dashStream, fromAbsoluteIndex, applyStartOffset);

        final int toRelativeIndex = convertAbsoluteToRelativeIndex(manifestDashJni, dashStream, toAbsoluteIndex, applyStartOffset);

        return getChunksDurationInNanos(timeScale, manifestDashJni, dashStream, dashTimeline, chunkCount,
                fromRelativeIndex, toRelativeIndex, applyStartOffset);
    }


    /**
     * Calculates the duration, in nanoseconds, of the specified set of chunks.
     *
     * @param timeScale is the time scale in which ticks are specified
     * @param manifestDashJni is the Manifest Dash JNI.
     * @param dashStream is the data representation of the Dash Stream
     * @param dashStreamTimeline is the data representation of the Dash Stream Timeline
     * @param chunkCount is the total number of chunk segments
     * @param fromChunkIndex is the index (chunk index starting with 0) of
     * the first chunk
     * @param toChunkIndex is the index (chunk index starting with 0) of the last chunk
     * @param applyStartOffset unused here; the indices are already relative.
     * @return total duration of the specified segments in nanoseconds
     */
    static long getChunksDurationInNanos(
            final long timeScale,
            @Nonnull final DashManifestJni manifestDashJni,
            final long dashStream,
            final long dashStreamTimeline,
            final int chunkCount,
            final int fromChunkIndex,
            final int toChunkIndex,
            final boolean applyStartOffset)
    {
        Preconditions.checkNotNull(manifestDashJni, "manifestDashJni");
        Preconditions.checkArgument(timeScale > 0, "timeScale");
        Preconditions.checkArgument(chunkCount > 0, "chunkCount");
        Preconditions.checkArgument(fromChunkIndex >= 0, "fromChunkIndex");
        Preconditions.checkArgument(toChunkIndex >= 0, "toChunkIndex");
        Preconditions.checkArgument(toChunkIndex >= fromChunkIndex);

        // The upper bound is only enforced for segment-list streams. Other stream kinds may be
        // queried past chunkCount.
        if (manifestDashJni.isSegmentListBased(dashStream))
        {
            Preconditions.checkArgument(chunkCount > toChunkIndex, "toChunkIndex is OOB");
        }

        final boolean isSegmentTemplateBased = manifestDashJni.isSegmentTemplateBased(dashStream);

        // Durations are summed in timescale ticks and converted to nanoseconds once at the end.
        // The range is inclusive at both ends, so from == to gives one chunk's duration.
        long durationTicks = 0;
        for (int chunkIndex = fromChunkIndex; chunkIndex <= toChunkIndex; chunkIndex++)
        {
            final long durationTicksForChunk =
                    isSegmentTemplateBased
                    ? manifestDashJni.getStreamChunkDurationFromSegmentTemplate(dashStream, chunkIndex)
                    : manifestDashJni.getStreamChunkDurationFromSegmentDurations(dashStreamTimeline, chunkIndex);

            durationTicks += durationTicksForChunk;
        }

        return TimeSpan.nanosecondsFromTimeScale(durationTicks, timeScale);
    }

    /**
     * Returns the index whose bitrate differs least from the target. On a tie the earliest index
     * wins, because only a strictly smaller difference replaces it.
     */
    public static int findClosestQualityIndex(final QualityLevel[] qualityLevels,
                                              final int bitrateBitsPerSecondToFind) {
        Preconditions.checkNotNull(qualityLevels, "qualityLevels");
        Preconditions.checkArgument(qualityLevels.length > 0, "qualityLevels should have at least 1 element");
        Preconditions.checkArgument(bitrateBitsPerSecondToFind >= 0, "bitrateBitsPerSecondToFind");

        int outputIndex = qualityLevels.length;
        int closestBitrate = Integer.MAX_VALUE;

        for (int i = 0; i < qualityLevels.length; i++)
        {
            // For example, bitrates {500, 1500} and a target of 1000 both differ by 500, so index
            // 0 is returned.
            final int currentDiff = Math.abs(qualityLevels[i].getBitrate() - bitrateBitsPerSecondToFind);
            if (currentDiff < closestBitrate)
            {
                outputIndex = i;
                closestBitrate = currentDiff;
            }
        }

        return outputIndex;
    }

    /**
     * Gets the index of the {@link QualityLevel} with the max bitrate less than equal to
     * the specified value. If all bitrates are greater, returns index of minimum bitrate.
     *
     * @param qualityLevels        quality levels to search
     * @param bitrateBytesPerSecondToFind bitrate to find
     * @return index of {@link QualityLevel}
     */
    public static int getQualityLevelIndexLessThanEqual(
            final QualityLevel[] qualityLevels,
            final int bitrateBytesPerSecondToFind)
    {
        Preconditions.checkNotNull(qualityLevels, "qualityLevels");
        Preconditions.checkArgument(qualityLevels.length > 0, "qualityLevels should have at least 1 element");
        Preconditions.checkArgument(bitrateBytesPerSecondToFind >= 0, "bitrateBitsPerSecondToFind");

        // -1 marks "no bitrate at or below the target yet". It is replaced by the minimum-bitrate
        // index if it never changes.
        int outputLeIndex = -1;
        int outputLeBitrate = Integer.MIN_VALUE;

        int minBitrate = Integer.MAX_VALUE;
        int minBitrateIndex = -1;

        for (int i = 0; i < qualityLevels.length; i++)
        {
            final int currentBitrate = qualityLevels[i].getBitrate();

            if (currentBitrate < minBitrate)
            {
                minBitrate = currentBitrate;
                minBitrateIndex = i;
            }

            // A strict greater-than keeps the first index when bitrates are duplicated.
            if (currentBitrate <= bitrateBytesPerSecondToFind && currentBitrate > outputLeBitrate)
            {
                outputLeBitrate = currentBitrate;
                outputLeIndex = i;
            }
        }

        // For example, bitrates {800, 400, 1200} and a target of 300 have no match at or below it,
        // so index 1 (400) is returned.
        return outputLeIndex >= 0 ? outputLeIndex : minBitrateIndex;
    }

    /**
     * Gets the index of the {@link QualityLevel} with the min bitrate greater than equal to
     * the specified value. If all bitrates are lesser, returns index of max bitrate.
     *
     * @param qualityLevels        quality levels to search
     * @param bitrateBytesPerSecondToFind bitrate to find
     * @return index of {@link QualityLevel}
     */
    public static int getQualityLevelIndexGreaterThanEqual(
            final QualityLevel[] qualityLevels,
            final int bitrateBytesPerSecondToFind)
    {
        Preconditions.checkNotNull(qualityLevels, "qualityLevels");
        Preconditions.checkArgument(qualityLevels.length > 0, "qualityLevels should have at least 1 element");
        Preconditions.checkArgument(bitrateBytesPerSecondToFind >= 0, "bitrateBitsPerSecondToFind");

        // -1 marks "no bitrate at or above the target yet". It is replaced by the maximum-bitrate
        // index if it never changes.
        int outputGeIndex = -1;
        int outputGeBitrate = Integer.MAX_VALUE;

        int maxBitrate = Integer.MIN_VALUE;
        int maxBitrateIndex = -1;

        for (int i = 0; i < qualityLevels.length; i++)
        {
            final int currentBitrate = qualityLevels[i].getBitrate();

            if (currentBitrate > maxBitrate)
            {
                maxBitrate = currentBitrate;
                maxBitrateIndex = i;
            }

            // A strict less-than keeps the first index when bitrates are duplicated.
            if (currentBitrate >= bitrateBytesPerSecondToFind && currentBitrate < outputGeBitrate)
            {
                outputGeBitrate = currentBitrate;
                outputGeIndex = i;
            }
        }

        // For example, bitrates {800, 400, 1200} and a target of 2000 have no match at or above
        // it, so index 2 (1200) is returned.
        return outputGeIndex >= 0 ? outputGeIndex : maxBitrateIndex;
    }

    /**
     * Converts a given aspect ratio in the form of {@code "width:height"} to {@code double} format.
     * @param aspectRatio A String of format {@code "width:height"} to be converted.
     * @return A {@code double} representation of the aspect ratio.
     *          Returns {@code -1} if the input is not a valid aspect ratio.
     */
    public static double convertAspectRatioStringToDouble(@Nullable final String aspectRatio)
    {
        double defaultAspectRatio = -1;
        if (Strings.isNullOrEmpty(aspectRatio))
        {
            return defaultAspectRatio;
        }
        // Anything other than exactly one ':' separator, such as "16" or "4:3:1", gives -1.
        String[] wh = aspectRatio.split(":");
        if (wh.length != 2)
        {
            return defaultAspectRatio;
        }
        try
        {
            double arWidth = Double.parseDouble(wh[0]);
            double arHeight = Double.parseDouble(wh[1]);
            // Zero or negative parts give -1, which also prevents division by zero.
            if (arWidth <= 0 || arHeight <= 0)
            {
                return defaultAspectRatio;
            }
            // For example, "16:9" gives about 1.778 and "4:3" about 1.333.
            return arWidth / arHeight;
        }
        catch (final NumberFormatException nfe)
        {
            return defaultAspectRatio;
        }
    }

    /**
     * @param representationId A {@code DashRepresentation} {@code id}.
     * @return Language code from the representation id. Returns {@code null} if
     *         it can't be extracted.
     */
    @Nullable
    public static String getLanguageCode(@Nullable final String representationId)
    {
        if (Strings.isNullOrEmpty(representationId))
        {
            return null;
        }
        try
        {
            // The language code sits between the first and the second '_' of the representation id.
            final int langCodeBeginIndex = representationId.indexOf('_') + 1;
            // If there is no '_' at all, indexOf returns -1 and the search starts from index 0. If
            // no further '_' follows, the end index is -1 and substring throws, which is handled
            // below.
            final int langCodeEndIndex = representationId.indexOf('_', langCodeBeginIndex);
            // For example, "audio_en-US_128" gives "en-US".
            String langCode = representationId.substring(langCodeBeginIndex, langCodeEndIndex);

            if (isValidLanguageCode(langCode))
            {
                return langCode;
            }
        } catch (final StringIndexOutOfBoundsException e)
        {
            // A missing second '_' ends up here. The id is logged and null is returned rather than
            // throwing.
            PlayerDLog.logf("Encountered error while parsing lang code from representation id: %s", e);
        }
        return null;
    }

    /**
     * Validates a language code.
     * It checks if it matches the {@code "xx"}, {@code "xx-yy"} and {@code "xx-yyy"} formats, where
     * {@code x = [a-zA-Z]} and {@code y = [a-zA-Z0-9]}.
     * We need this validation because the language code is derived from the id field of the manifest which could be
     * anything.
     *
     * @param languageCode Language code to validate.
     * @return {@code true} if valid, else {@code false}.
     */
    private static boolean isValidLanguageCode(@Nullable final String languageCode)
    {
        // The null-or-empty check runs first so matches is never called on null.
        return !Strings.isNullOrEmpty(languageCode) && languageCode.matches(LANG_CODE_REGEX_PATTERN);
    }

    /**
     * Either dimension alone is enough. For example, 1280x536 and 960x720 both count as HD.
     */
    public static boolean isHDQuality(final int manifestHeightPixels, final int manifestWidthPixels)
    {
        return manifestHeightPixels >= 720 || manifestWidthPixels >= 1280;
    }
}
