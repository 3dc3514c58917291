package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * A ByteRange represents a range of bytes.
 */

public class ByteRange {
    /**
     * Header name that fromSmoothStreamingURI and fromDownloadRequest look up in a request's
     * header map.
     */
    public static final String RANGE_HEADER_FIELD = "Range";
    @JsonProperty("start")
    private final long mStart;
    @JsonProperty("end")
    private final long mEnd;

    /**
     * Instantiate an immutable ByteRange instance
     *
     * @param start of the byte range
     * @param end of the byte range
     */
    @JsonCreator
    public ByteRange(@JsonProperty("start") @Nonnegative final long start, @JsonProperty("end") @Nonnegative final long end) {
        // Both offsets are inclusive, so start == end is a valid one-byte range.
        Preconditions.checkArgument(start >= 0, "start should be non-negative");
        Preconditions.checkArgument(end >= 0, "end should be non-negative");
        // An empty range cannot be represented: end may never be below start.
        Preconditions.checkArgument(start <= end, "end should be greater or equal to start");
        mStart = start;
        mEnd = end;
    }

    /**
     * Create a ByteRange instance from a string representation
     *
     * @param byteRange string representation of a byte range
     * @return an new immutable ByteRange instance
     */
    public static ByteRange fromString(@Nonnull String byteRange) {
        Preconditions.checkNotNull(byteRange, "byteRange");
        // For "bytes=100-199" the parts are "bytes=100" and "199". "100-" and "1-2-3" both fail
        // the length check, because split drops trailing empty strings.
        String[] parts = byteRange.split("-");
        Preconditions.checkArgument(parts.length == 2, "byte range should contain only one '-' character");
        // Only digits are kept, so a unit prefix such as "bytes=" is dropped. A part with no
        // digits leaves an empty string, and parseLong rejects it.
        String startStr = CharMatcher.digit().retainFrom(parts[0]);
        String endStr = CharMatcher.digit().retainFrom(parts[1]);
        return new ByteRange(Long.parseLong(startStr), Long.parseLong(endStr));
    }

    /**
     * Create a ByteRange instance from the Range download header of a SmoothStreamingURI
     *
     * @param ssu a SmoothStreamingURI object
     * @return an new ByteRange instance
     */
    public static ByteRange fromSmoothStreamingURI(@Nonnull SmoothStreamingURI ssu) {
        Preconditions.checkNotNull(ssu, "ssu");
        // fromString rejects a null string, so a URI without a Range header fails here.
        return fromString(ssu.getDownloadHeaders().get(RANGE_HEADER_FIELD));
    }

    public static ByteRange fromDownloadRequest(@Nonnull DownloadRequest downloadRequest) {
        Preconditions.checkNotNull(downloadRequest, "downloadRequest");
        return fromString(downloadRequest.getHeaders().get(RANGE_HEADER_FIELD));
    }
    /**
     * Gets the size of this ByteRange in bytes
     *
     * @return size in bytes
     */
    public long getSizeBytes() {
        // Both ends are inclusive, so 0-99 is 100 bytes.
        return mEnd - mStart + 1;
    }

    /**
     * Gets the start offset of this ByteRange
     *
     * @return start offset as a long
     */
    public long getStart() {
        return mStart;
    }

    /**
     * Get the end offset of this ByteRange
     *
     * @return end offset as a long
     */
    public long getEnd() {
        return mEnd;
    }

    /**
     * Check whether this ByteRange completely
     * contains range
     *
     * @param range to be checked against
     * @return true if this instance completely contains the parameter instance
     */
    public boolean contains(@Nonnull ByteRange range) {
        Preconditions.checkNotNull(range, "range");
        return ((mEnd >= range.getEnd()) && (mStart <= range.getStart()));
    }

    /**
     * Check whether the bytes this ByteRange overlaps with
     * a touches the bytes in range
     *
     * @param range to be checked against
     * @return true if this instance intersects or touches the parameter instance
     */
    public boolean intersectOrTouching(@Nonnull ByteRange range) {
        Preconditions.checkNotNull(range, "range");
        // The +1 also counts adjacent ranges. [0,9] and [10,19] touch, so this returns true, while
        // intersect returns false for them.
        return (mStart <= range.getEnd() + 1) && (range.getStart() <= mEnd + 1);
    }

    /**
     * Check whether the bytes this ByteRange intersects with the bytes in range
     *
     * @param range to be checked against
     * @return true if this instance intersects the parameter instance
     */
    public boolean intersect(@Nonnull ByteRange range) {
        Preconditions.checkNotNull(range, "range");
        return (mStart <= range.getEnd()) && (range.getStart() <= mEnd);
    }

    /**
     * Merge this ByteRange with the range supplied as parameter
     * into a single ByteRange instance
     *
     * The ranges must intersect or touch for successful merging
     *
     * @param range to be checked against
     * @return ByteRange instance with the result of the operation
     * @throws IllegalArgumentException in case the 2 ranges don't intersect or abut
     */
    public ByteRange merge(@Nonnull ByteRange range) {
        Preconditions.checkArgument(intersectOrTouching(range), "range");
        // Adjacent or overlapping ranges become one. [0,9] merged with [10,19] gives [0,19].
        return new ByteRange(Math.min(mStart, range.getStart()), Math.max(mEnd, range.getEnd()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ByteRange byteRange = (ByteRange) o;
        // Two ranges are equal when their offsets match, which is consistent with hashCode.
        return mStart == byteRange.mStart && mEnd == byteRange.mEnd;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mStart, mEnd);
    }
}
