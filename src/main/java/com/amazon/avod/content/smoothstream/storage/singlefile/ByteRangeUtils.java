package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helper class for operations on ByteRange objects
 */

public class ByteRangeUtils {
    /**
     * Takes a list of downloaded ByteRanges and a total size and splits the remaining range
     * into chunks according max range size allowed.
     * @param sortedDownloadedByteRanges a list sorted in ascending order
     * @param totalSizeBytes total size of the resource
     * @param maxRangeSizeBytes maximum size of any single range
     * @return a list of undownloaded in ascending order
     */
    @Nonnull
    public static List<ByteRange> getUnDownloadedByteRanges(@Nonnull final List<ByteRange> sortedDownloadedByteRanges, final long totalSizeBytes,
                                                            final long maxRangeSizeBytes) {
        Preconditions.checkNotNull(sortedDownloadedByteRanges, "sortedDownloadedByteRanges");
        final List<ByteRange> unDownloadedByteRanges = Lists.newArrayList();

        // With nothing downloaded, the whole file [0, totalSizeBytes-1] is split. A totalSizeBytes
        // of 0 gives end -1, so no ranges are returned.
        if (sortedDownloadedByteRanges.isEmpty()) {
            splitRange(0, totalSizeBytes-1, maxRangeSizeBytes, unDownloadedByteRanges);
            return unDownloadedByteRanges;
        }

        // startToken is the first byte after the previous downloaded range. The input must be
        // ascending and non-overlapping, or gaps come out wrong.
        long startToken = 0;
        for (final ByteRange byteRange: sortedDownloadedByteRanges) {
            if (startToken < byteRange.getStart()) {
                splitRange(startToken, byteRange.getStart()-1, maxRangeSizeBytes, unDownloadedByteRanges);
            }
            startToken = byteRange.getEnd()+1;
        }

        final ByteRange lastDownloadedRange = sortedDownloadedByteRanges.get(sortedDownloadedByteRanges.size() - 1);
        // Adds the tail between the last downloaded byte and the end of the file, if any remains.
        if (lastDownloadedRange.getEnd() < totalSizeBytes - 1) {
            splitRange(lastDownloadedRange.getEnd()+1, totalSizeBytes-1, maxRangeSizeBytes, unDownloadedByteRanges);
        }
        return unDownloadedByteRanges;
    }

    private static void splitRange(final long start, final long end, final long maxRangeSizeBytes, final List<ByteRange> byteRanges) {
        long iterStart = start;
        while (iterStart <= end) {
            // maxRangeSizeBytes must be positive; 0 would build a range with end below start.
            // Example: [0,250] with max 100 gives [0,99], [100,199], [200,250].
            if ((end - iterStart) > maxRangeSizeBytes) {
                final long endToken = iterStart + maxRangeSizeBytes;
                byteRanges.add(new ByteRange(iterStart, endToken-1));
                iterStart = endToken;
            } else {
                byteRanges.add(new ByteRange(iterStart, end));
                iterStart = end+1;
            }
        }
    }
}
