package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * JSON-serializable pure status of a media file.
 * <p>
 * Stores only which byte ranges are already downloaded for the files.
 * All offsets start counting from byte 0
 *
 */

public class MediaFileStatus {
    /**
     * Kept sorted ascending, and markDownloaded merges touching or overlapping ranges so entries
     * stay disjoint and non-adjacent. All access synchronizes on this list.
     */
    @JsonProperty("ranges")
    private final List<ByteRange> mSortedByteRanges;

    @JsonProperty("bitrate")
    private final int mBitrate;
    @JsonProperty("size")
    private final long mFileSize; // in bytes

    public MediaFileStatus(@Nonnegative final int bitrate, @Nonnegative final long fileSizeBytes) {
        this(Lists.<ByteRange>newArrayList(), bitrate, fileSizeBytes);
    }

    @JsonCreator
    MediaFileStatus(@JsonProperty("ranges") @Nonnull final List<ByteRange> sortedByteRanges, @JsonProperty("bitrate") @Nonnegative final int bitrate,
                            @JsonProperty("size") @Nonnegative final long fileSizeBytes) {
        Preconditions.checkArgument(bitrate >= 0, "bitrate must be non negative");
        Preconditions.checkArgument(fileSizeBytes >= 0, "file size must be non negative");
        // The list is used as given, not copied, and it also serves as the lock. JSON input is
        // trusted to be sorted already.
        mSortedByteRanges = Preconditions.checkNotNull(sortedByteRanges, "sortedByteRanges");
        mBitrate = bitrate;
        mFileSize = fileSizeBytes;
    }

    /**
     * Marks a range as downloaded (i.e., in the store).
     *
     * @param range that has been downloaded
     */
    public void markDownloaded(final ByteRange range) {
        synchronized (mSortedByteRanges) {
            if (mSortedByteRanges.size() == 0) {
                mSortedByteRanges.add(range);
                return;
            }

            // Find in which range this ByteRange instance most likely fits with a binary search
            // For searching we try to find a ByteRange in mSortedByteRanges that abuts or intersects
            // with range
            int bottomIndex = 0;
            int topIndex = mSortedByteRanges.size() - 1;
            ByteRange candidateRange = null;
            int midPoint = 0;
            // The search widens each candidate by one byte, so it stops on a range that touches as
            // well as one that overlaps. Without a break, candidateRange is the last probed
            // neighbour at midPoint.
            while (topIndex >= bottomIndex) {
                midPoint = (topIndex - bottomIndex) / 2 + bottomIndex;
                candidateRange = mSortedByteRanges.get(midPoint);

                if ((candidateRange.getStart() - 1) > range.getEnd()) {
                    topIndex = midPoint - 1;
                } else if ((candidateRange.getEnd() + 1) < range.getStart()) {
                    bottomIndex = midPoint + 1;
                } else {
                    break;
                }
            }

            // Example: with [0,9],[20,29], adding [12,15] ends on [20,29] at index 1. Since 19 >
            // 15, the new range goes in at 1, giving [0,9],[12,15],[20,29].
            if (!candidateRange.intersectOrTouching(range)) {
                // Insert because there is not a range to abut or intersect
                if ((candidateRange.getStart() - 1) > range.getEnd()) {
                    mSortedByteRanges.add(midPoint, range);
                } else {
                    mSortedByteRanges.add(midPoint + 1, range);
                }
                return;
            }

            // Example: with [0,9],[20,29], adding [10,19] stops at index 0. The merge gives
            // [0,19], and the upward scan absorbs [20,29], so the result is [0,29].
            ByteRange aggregatedRange = range.merge(mSortedByteRanges.get(midPoint));
            // Scan up for merging
            int upScan;
            for (upScan = midPoint + 1; upScan < mSortedByteRanges.size(); upScan++) {
                ByteRange nextUp = mSortedByteRanges.get(upScan);
                if (aggregatedRange.intersectOrTouching(nextUp)) {
                    aggregatedRange = aggregatedRange.merge(nextUp);
                } else {
                    break;
                }
            }
            // Scan down for merging
            int downScan;
            for (downScan = midPoint - 1; downScan >= 0; downScan--) {
                ByteRange nextDown = mSortedByteRanges.get(downScan);
                if (aggregatedRange.intersectOrTouching(nextDown)) {
                    aggregatedRange = aggregatedRange.merge(nextDown);
                } else {
                    break;
                }
            }
            // Remove merged ranges
            mSortedByteRanges.subList(downScan + 1, upScan).clear();
            // add the result of the merge operation
            mSortedByteRanges.add(downScan + 1, aggregatedRange);
        }
    }

    /**
     * Mark a range as no longer downloaded of part of this resource
     *
     * @param range that cannot be used anymore
     */
    public void markUnDownloaded(final ByteRange range) {
        synchronized (mSortedByteRanges) {
            if (mSortedByteRanges.size() == 0) {
                return;
            }

            // Find in which range removeign of this ByteRange instance most likely happens with a binary search
            // For searching we try to find a ByteRange in mSortedByteRanges that intersects
            // with range
            int bottomIndex = 0;
            int topIndex = mSortedByteRanges.size() - 1;
            ByteRange candidateRange = null;
            int midPoint = 0;
            while (topIndex >= bottomIndex) {
                midPoint = (topIndex - bottomIndex) / 2 + bottomIndex;
                candidateRange = mSortedByteRanges.get(midPoint);

                // There is no ±1 here, because a range that only touches the removed bytes needs
                // no trimming.
                if ((candidateRange.getStart()) > range.getEnd()) {
                    topIndex = midPoint - 1;
                } else if ((candidateRange.getEnd()) < range.getStart()) {
                    bottomIndex = midPoint + 1;
                } else {
                    break;
                }
            }

            // If the range overlaps nothing stored, the list is left unchanged.
            if (!candidateRange.intersect(range)) {
                // No ranges to remove
                return;
            }

            // determine which chunks must be removed
            // Scan up
            int endIndex;
            for (endIndex = midPoint+1; endIndex < mSortedByteRanges.size(); endIndex++) {
                ByteRange nextUp = mSortedByteRanges.get(endIndex);
                if (!range.intersect(nextUp)) {
                    break;
                }
            }
            int lastIndex = endIndex - 1;
            // Scan down
            int startIndex;
            for (startIndex = midPoint-1; startIndex >= 0; startIndex--) {
                ByteRange nextDown = mSortedByteRanges.get(startIndex);
                if (!range.intersect(nextDown)) {
                    break;
                }
            }
            int firstIndex = startIndex + 1;
            final ByteRange startRange = mSortedByteRanges.get(firstIndex);
            final ByteRange endRange = mSortedByteRanges.get(lastIndex);

            // Remove the intersecting ranges and put back the parts outside of range
            mSortedByteRanges.subList(firstIndex, endIndex).clear();
            // The right-hand remainder is inserted first, so the left-hand one inserted at the
            // same index ends up before it. Example: removing [40,59] from [0,99] leaves
            // [0,39],[60,99].
            if (endRange.getEnd() > range.getEnd()) {
                mSortedByteRanges.add(firstIndex, new ByteRange(range.getEnd() + 1, endRange.getEnd()));
            }
            if (startRange.getStart() < range.getStart()) {
                mSortedByteRanges.add(firstIndex, new ByteRange(startRange.getStart(), range.getStart() - 1));
            }
        }
    }

    /**
     * Gets the bitrate of this fule
     *
     * @return bitrate of the enclosed file as an integer
     */
    public int getBitrate() {
        return mBitrate;
    }

    /**
     * Gets the size of the enclosed file
     *
     * @return file size in bytes
     */
    public long getFileSizeBytes() {
        return mFileSize;
    }

    /**
     * Checks whether a byte range has already been downloaded
     *
     * @param range which needs to be checked whether it is downloaded
     * @return true if and only if the range is already downloaded
     */
    public boolean isByteRangeDownloaded(final ByteRange range) {
        synchronized (mSortedByteRanges) {
            int bottomIndex = 0;
            int topIndex = mSortedByteRanges.size() - 1;
            while (topIndex >= bottomIndex) {
                final int midPoint = (topIndex - bottomIndex) / 2 + bottomIndex;
                final ByteRange midRange = mSortedByteRanges.get(midPoint);
                if (midRange.getEnd() < range.getStart()) {
                    bottomIndex = midPoint + 1;
                } else if (midRange.getStart() > range.getEnd()) {
                    topIndex = midPoint - 1;
                } else {
                    // Stored ranges are merged, so a downloaded span sits inside one stored range.
                    // Checking the single overlapping range is enough.
                    if (midRange.contains(range)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Gets the total size in bytes of the file that has been downloaded up to this point in downloading the full file
     *
     * @return a long with the size in bytes
     */
    public long getDownloadedSizeBytes() {
        synchronized (mSortedByteRanges) {
            long size = 0L;
            for (final ByteRange byteRange : mSortedByteRanges) {
                // Ranges do not overlap, so no byte is counted twice.
                size += byteRange.getSizeBytes();
            }
            return size;
        }
    }

    public long getFirstDownloadedChunkSizeInBytes() {
        synchronized (mSortedByteRanges) {
            // This is the size of the lowest stored range, which need not start at byte 0; it is 0
            // when nothing is downloaded.
            return mSortedByteRanges.size() > 0 ? mSortedByteRanges.get(0).getSizeBytes() : 0L;
        }
    }

    /**
     * Gets a snapshot of a (part) of the internal state
     *
     * @return ImmutableList of downloaded ranges of a file
     */
    public ImmutableList<ByteRange> getSortedDownloadedByteRanges() {
        synchronized (mSortedByteRanges) {
            // The copy is made under the lock, so callers can iterate it without holding the lock.
            return ImmutableList.copyOf(mSortedByteRanges);
        }
    }
}
