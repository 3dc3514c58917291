package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.smoothstream.Chunk;
import com.amazon.avod.playback.smoothstream.Manifest;
import com.amazon.avod.playback.smoothstream.QualityLevel;
import com.amazon.avod.playback.smoothstream.StreamIndex;
import com.amazon.avod.playback.smoothstream.VideoQualityLevel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static helpers over a Manifest. Stream indices are positions in getAvailableStreams(), chunk
 * indices are positions in getChunks(), and times are converted through the manifest time scale.
 */
class ManifestUtil {
    /**
     * @return The overall duration of the manifest.
     */
    public static TimeSpan getDuration(final Manifest manifest) {
        // The duration is in manifest time-scale units. For example, 20,000,000 at a time scale of
        // 10,000,000 is 2 seconds.
        return new TimeSpan(manifest.getDuration(), manifest.getTimeScale());
    }

    @Nonnull
    public static StreamIndex getStream(@Nonnull final Manifest manifest, final int streamIndex) {
        if (manifest == null) {
            throw new IllegalArgumentException();
        }
        StreamIndex[] streams = manifest.getAvailableStreams();
        // Both bounds are checked, so a negative index throws IllegalArgumentException instead of
        // reaching the array access.
        if ((streamIndex < 0) || (streamIndex >= streams.length)) {
            throw new IllegalArgumentException();
        }
        return streams[streamIndex];
    }

    /**
     * @param manifest A manifest object. Must not be {@code null}.
     * @param streamIndex
     *              The stream index to check.
     * @param chunkIndex
     *              The chunk index to check in the specified stream number.
     * @return
     *              {@code true} if the specified chunk index is the last chunk in the specified stream number;
     *              {@code false} otherwise.
     * @throws IllegalArgumentException
     *              The specified stream index is out-of-bounds.
     */
    public static boolean isLastChunk(@Nonnull final Manifest manifest, final int streamIndex, final int chunkIndex) {
        StreamIndex[] streams = manifest.getAvailableStreams();
        if (streamIndex >= streams.length) {
            throw new IllegalArgumentException();
        }
        return isLastChunk(streams[streamIndex], chunkIndex);
    }

    public static boolean isLastChunk(@Nonnull final StreamIndex stream, final int chunkIndex) {
        // This compares against length - 1, so an index past the end returns false rather than
        // throwing.
        return ((stream.getChunks().length - 1) == chunkIndex);
    }

    /**
     * @return The chunk index represented by the specified time stamp.
     */
    public static int getChunkIndex(@Nonnull final Manifest manifest, final int streamIndex, final long nanos) {
        // getStream validates the stream index, throwing IllegalArgumentException before any chunk
        // is read.
        return getChunkIndex(manifest, getStream(manifest, streamIndex), nanos);
    }

    /**
     * Binary search that expects chunks sorted by timestamp. Each chunk covers [timestamp,
     * timestamp + duration), so a time equal to a chunk's end belongs to the next chunk. For
     * example, with 2 s chunks at time scale 10,000,000, 2,000,000,000 ns maps to chunk 1.
     */
    public static int getChunkIndex(@Nonnull final Manifest manifest, @Nonnull final StreamIndex stream, final long nanos) {
        Chunk[] chunks = stream.getChunks();
        final long timeScale = manifest.getTimeScale();
        int start = 0;
        int end = chunks.length - 1;
        while (start <= end) {
            // The unsigned shift keeps the midpoint correct even if start + end exceeds
            // Integer.MAX_VALUE.
            final int middle = (start + end) >>> 1;
            final Chunk chunk = chunks[middle];
            final long chunkTimestamp = TimeSpan.nanosecondsFromTimeScale(chunk.getTimeStamp(), timeScale);
            final long chunkDuration = TimeSpan.nanosecondsFromTimeScale(chunk.getDuration(), timeScale);
            if ((chunkTimestamp + chunkDuration) <= nanos) {
                // The specified time is greater than this chunk's time. Look in the second half
                // of the query range.
                start = middle + 1;
            } else if (nanos >= chunkTimestamp) {
                // This chunk is the one that is being queried.
                return middle;
            } else {
                // The specified time is less than this chunk. Look in the first half
                // of the query range.
                end = middle - 1;
            }
        }
        // This is reached when no chunk contains the time: past the end, before the first chunk,
        // or in a gap. It returns the last index, which is -1 for a stream with no chunks.
        return chunks.length - 1;
    }

    /**
     * @param amznStreamIndex Stream Index
     * @param chunkIndex        Chunk Index
     * @return                  The duration of the specified chunk, in nanoseconds.
     */
    public static long getChunkDurationInNanos(@Nonnull final Manifest manifest, final int amznStreamIndex, final int chunkIndex) {
        // Passing the same index as both ends sums exactly one chunk.
        return getChunksDurationInNanos(manifest, amznStreamIndex, chunkIndex, chunkIndex);
    }

    /**
     * @param amznStreamIndex Stream Index
     * @param fromChunkIndex    From chunk index to start with, inclusive.
     * @param toChunkIndex      To chunk index to end with, inclusive.
     * @return                  Sum of durations of the specified range of chunks, in nanoseconds.
     * @throws IllegalArgumentException The manifest is null or the specified range is invalid.
     */
    public static long getChunksDurationInNanos(@Nonnull final Manifest manifest, final int amznStreamIndex, final int fromChunkIndex, final int toChunkIndex) {
        if (manifest == null) {
            throw new IllegalArgumentException("manifest is null");
        }
        // Equal indices are allowed and give a single chunk.
        if (fromChunkIndex > toChunkIndex) {
            throw new IllegalArgumentException(String.format(Locale.US, "fromChunkIndex(%d) > toChunkIndex(%d)",
                    fromChunkIndex,
                    toChunkIndex));
        }

        final StreamIndex[] streams = manifest.getAvailableStreams();
        if (amznStreamIndex >= streams.length) {
            throw new IllegalArgumentException(String.format(Locale.US, "streamIndex(%d length: %d) is OOB",
                    amznStreamIndex,
                    streams.length));
        }
        final StreamIndex stream = streams[amznStreamIndex];
        return getChunksDurationInNanos(manifest, stream, fromChunkIndex, toChunkIndex);
    }

    /**
     * @param stream          Stream Index
     * @param fromChunkIndex    From chunk index to start with, inclusive.
     * @param toChunkIndex      To chunk index to end with, inclusive.
     * @return                  Sum of durations of the specified range of chunks, in nanoseconds.
     * @throws IllegalArgumentException The end of the specified range is out-of-bounds.
     */
    public static long getChunksDurationInNanos(@Nonnull final Manifest manifest, @Nonnull final StreamIndex stream, final int fromChunkIndex, final int toChunkIndex) {
        final Chunk[] chunks = stream.getChunks();
        if (chunks.length <= toChunkIndex) {
            throw new IllegalArgumentException(String.format(Locale.US, "toChunkIndex(%d length: %d) is OOB",
                    toChunkIndex,
                    chunks.length));
        }

        // Durations are summed in manifest time-scale units and converted to nanoseconds once at
        // the end.
        long durationProvidedChunks = 0L;
        for (int i = fromChunkIndex; i <= toChunkIndex; i++) {
            final Chunk chunk = chunks[i];
            durationProvidedChunks += chunk.getDuration();
        }
        return TimeSpan.nanosecondsFromTimeScale(durationProvidedChunks, manifest.getTimeScale());
    }

    /**
     * @param seconds The amount of playback time (in seconds) that the specified number of fragments should represent.
     * @param amznStreamIndex  The stream type index of the chunk.
     * @param chunkIndex
     *              The chunk index corresponding to the placement of the seek.
     * @return The minimum number of video fragments required to achieve the provided number of seconds.
     */
    public static int numFragmentsForNSecondsOfPlayback(@Nonnull final Manifest manifest, final int seconds, final int amznStreamIndex, final int chunkIndex) {
        if (manifest == null) {
            throw new IllegalArgumentException();
        }

        int numFragments = 0;
        int totalSeconds = 0;
        // This overload does no stream-index check, so an out-of-range index throws
        // ArrayIndexOutOfBoundsException here.
        final int chunksAvailable = manifest.getAvailableStreams()[amznStreamIndex].getChunks().length;
        // Stops once the target is reached or the stream runs out, so near the end the result can
        // cover fewer seconds than asked. A seconds value of 0 or less, or a chunkIndex past the
        // end, returns 0.
        for (int i = chunkIndex; (totalSeconds < seconds && i < chunksAvailable); i++, numFragments++) {
            final long chunkDurationNanos = getChunkDurationInNanos(manifest, amznStreamIndex, i);
            // toSeconds truncates each chunk separately. With 2.5 s chunks and seconds = 5, the
            // totals go 2, 4, 6, so the result is 3. Chunks shorter than a second add 0.
            totalSeconds += TimeUnit.NANOSECONDS.toSeconds(chunkDurationNanos);
        }
        return numFragments;
    }

    /**
     * @param streamIndex   Stream Index
     * @param chunkIndex    Chunk Index within the stream
     * @return              The chunk for the specified index in the specified stream.
     */
    @Nonnull
    public static Chunk getChunkByIndex(@Nonnull final Manifest manifest, final int streamIndex, final int chunkIndex) {
        if (manifest == null) {
            throw new IllegalArgumentException();
        }

        final StreamIndex[] streams = manifest.getAvailableStreams();
        if ((streamIndex < 0) || (streamIndex >= streams.length)) {
            // Unlike getStream, a bad stream index here throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return getChunkByIndex(streams[streamIndex], chunkIndex);
    }

    /**
     * @param stream          Stream Index
     * @param chunkIndex    Chunk Index within the stream
     * @return              The chunk for the specified index in the specified stream.
     */
    @Nonnull
    public static Chunk getChunkByIndex(@Nonnull final StreamIndex stream, final int chunkIndex) {
        final Chunk[] chunks = stream.getChunks();
        if ((chunkIndex < 0) || (chunkIndex >= chunks.length)) {
            throw new IndexOutOfBoundsException();
        }
        return chunks[chunkIndex];
    }

    /**
     * @param streamIndex   Stream Index of the stream to fetch
     * @param chunkIndex    Chunk Index within the stream
     * @return              The time stamp for the specified chunk.
     */
    public static TimeSpan getChunkTimeStamp(@Nonnull final Manifest manifest, final int streamIndex, final int chunkIndex) {
        // Both indices are validated by getChunkByIndex before the time stamp is read.
        final Chunk chunk = getChunkByIndex(manifest, streamIndex, chunkIndex);
        return new TimeSpan(chunk.getTimeStamp(), manifest.getTimeScale());
    }

    /**
     * @param stream        Stream Index
     * @param chunkIndex    Chunk Index within the stream
     * @return              The time stamp (in nanoseconds) for the specified chunk.
     */
    public static long getChunkTimeStampInNanos(@Nonnull final Manifest manifest, @Nonnull final StreamIndex stream, final int chunkIndex) {
        final Chunk chunk = getChunkByIndex(stream, chunkIndex);
        return TimeSpan.nanosecondsFromTimeScale(chunk.getTimeStamp(), manifest.getTimeScale());
    }

    /**
     * @param qualityLevel The quality level to check.
     * @return {@code true} iff the specified quality level has a height of at least 720 or a width of at least 1280; {@code false} otherwise.
     */
    public static boolean isHDQuality(final VideoQualityLevel qualityLevel) {
        // Either dimension is enough, so a 1280x536 level counts as HD.
        return (qualityLevel.getMaxHeight() >= 720) || (qualityLevel.getMaxWidth() >= 1280);
    }

    public static int getClosestQualityLevelIndex(@Nonnull final Manifest manifest, final int streamIndex, final int targetBitrate) {
        final StreamIndex videoIndex = manifest.getAvailableStreams()[streamIndex];
        return findClosestQualityIndex(videoIndex.getQualityLevels(), targetBitrate);
    }

    /**
     * Picks the smallest absolute bitrate difference. On ties the earliest index wins because of
     * the strict comparison. An empty array returns 0, its length, which is not a valid index.
     */
    public static int findClosestQualityIndex(@Nonnull final QualityLevel[] qualityLevels, final int targetBitrate) {
        int minDifferenceQualityLevel = qualityLevels.length;
        int minDifference = Integer.MAX_VALUE;
        for (int i = 0; i < qualityLevels.length; i++) {
            final QualityLevel qualityLevel = qualityLevels[i];
            int difference = Math.abs(qualityLevel.getBitrate() - targetBitrate);
            if (difference < minDifference) {
                minDifference = difference;
                minDifferenceQualityLevel = i;
            }
        }
        return minDifferenceQualityLevel;
    }

    /**
     * @param streamIndex Stream Index of the stream to check within the specified manifest.
     * @param bitrate target bitrate
     * @return the index of the quality level less than or equal to the provided targetBitrate or
     *         the lowest quality level if no such quality level exists.
     */
    public static int getQualityLevelIndexLessThanEqual(@Nonnull final Manifest manifest, final int streamIndex, final int bitrate) {
        final StreamIndex videoIndex = manifest.getAvailableStreams()[streamIndex];
        return getQualityLevelIndexLessThanEqual(videoIndex.getQualityLevels(), bitrate);
    }

    /**
     * lastGoodBitrate/largestBitrateIndex track the lowest bitrate as the fallback, while
     * largestBitrate/lastGoodIndex track the highest bitrate not above the target. For bitrates
     * [300, 800, 1500], target 1000 gives 1 and target 200 gives 0. An empty array gives -1.
     */
    public static int getQualityLevelIndexLessThanEqual(@Nonnull final QualityLevel[] qualityLevels, final int targetBitrate) {
        int lastGoodBitrate = Integer.MAX_VALUE;
        int lastGoodIndex = -1;
        int largestBitrate = Integer.MIN_VALUE;
        int largestBitrateIndex = -1;
        for (int i = 0; i < qualityLevels.length; i++) {
            final QualityLevel qualityLevel = qualityLevels[i];
            final int bitrate = qualityLevel.getBitrate();
            if (bitrate < lastGoodBitrate) {
                lastGoodBitrate = bitrate;
                largestBitrateIndex = i;
            }
            if ((bitrate <= targetBitrate) && (bitrate > largestBitrate)) {
                largestBitrate = bitrate;
                lastGoodIndex = i;
            }
        }
        if (lastGoodIndex < 0) {
            return largestBitrateIndex;
        }
        return lastGoodIndex;
    }

    /**
     * @param streamIndex Stream Index of the stream to check within the specified manifest.
     * @param bitrate The target bitrate
     * @return the index of the quality level greater than or equal to the provided targetBitrate
     * or the highest quality level if no such quality level exists.
     */
    public static int getQualityLevelIndexGreaterThanEqual(@Nonnull final Manifest manifest, final int streamIndex, final int bitrate) {
        final StreamIndex videoIndex = manifest.getAvailableStreams()[streamIndex];
        return getQualityLevelIndexGreaterThanEqual(videoIndex.getQualityLevels(), bitrate);
    }

    /**
     * Mirror of the method above: the lowest bitrate at or above the target, else the highest. For
     * [300, 800, 1500], target 1000 gives 2 and target 2000 also gives 2. An empty array gives -1.
     */
    public static int getQualityLevelIndexGreaterThanEqual(@Nonnull final QualityLevel[] qualityLevels, final int targetBitrate) {
        int largestBitrate = Integer.MIN_VALUE;
        int largestBitrateIndex = -1;
        int lastGoodBitrate = Integer.MAX_VALUE;
        int lastGoodIndex = -1;
        for (int i = 0; i < qualityLevels.length; i++) {
            final QualityLevel qualityLevel = qualityLevels[i];
            final int bitrate = qualityLevel.getBitrate();
            if (bitrate > largestBitrate) {
                largestBitrate = bitrate;
                largestBitrateIndex = i;
            }
            if ((bitrate >= targetBitrate) && (bitrate < lastGoodBitrate)) {
                lastGoodBitrate = bitrate;
                lastGoodIndex = i;
            }
        }
        if (lastGoodIndex < 0) {
            return largestBitrateIndex;
        }
        return lastGoodIndex;
    }

    /**
     * @param manifest The manifest to check.
     * @param streamIndex The stream index to check.
     * @param qualityLevelIndex The quality level index to look up.
     * @return The quality level object for the specified (streamIndex, qualityLevelIndex) pair.
     * If the specified parameters are out-of-bounds, returns null.
     * @throws IllegalArgumentException The manifest is {@code null}.
     */
    @Nullable
    public static QualityLevel getQualityLevel(@Nonnull final Manifest manifest, final int streamIndex, final int qualityLevelIndex) {
        if (manifest == null) {
            throw new IllegalArgumentException();
        }
        // The stream bound is checked first, so the quality-level lookup never runs with an
        // out-of-range stream index.
        if ((streamIndex < manifest.getAvailableStreams().length) && (qualityLevelIndex < manifest.getAvailableStreams()[streamIndex].getQualityLevels().length)) {
            return manifest.getAvailableStreams()[streamIndex].getQualityLevels()[qualityLevelIndex];
        }
        return null;
    }


    /**
     * Get the index of the video stream within the manifest.
     *
     * @param manifest The manifest.
     * @return The index of the video stream in the manifest.
     * @throws IllegalArgumentException The manifest argument is {@code null}.
     */
    public static int getVideoStreamIndex(@Nonnull final Manifest manifest) {
        // Returns -1 when the manifest has no video stream.
        return getStreamIndex(manifest, StreamType.VIDEO);
    }

    /**
     * Get the index of a stream within the {@code StreamIndex} array in the manifest.
     *
     * This method performs a linear search, so it should not be called repeatedly in performance-sensitive code.
     *
     * @param manifest The manifest.
     * @param streamType The type of stream to find the index of.
     * @return The index of the stream in the manifest; {@code -1} if the stream does not exist.
     * @throws IllegalArgumentException {@code manifest} is {@code null}.
     */
    public static int getStreamIndex(@Nonnull final Manifest manifest, @Nonnull final StreamType streamType) {
        if (manifest == null) {
            throw new IllegalArgumentException();
        }

        // A null stream array is treated as "not found" rather than failing.
        if (manifest.getAvailableStreams() == null) {
            return -1;
        }
        for (int i = 0; i < manifest.getAvailableStreams().length; i++) {
            final StreamIndex streamIndex = manifest.getAvailableStreams()[i];
            // Streams with a null type are skipped, and the first matching stream wins.
            if ((streamIndex.getType() != null) && (streamType == StreamType.fromString(streamIndex.getType()))) {
                return i;
            }
        }
        return -1;
    }
}
