/*
 * Holds the mutable progress record for one byte range of a single-file download. It tracks the
 * try count, the bytes received so far, and the byte count at the last saved checkpoint. The class
 * only stores these values; callers set each one, and nothing here checks their ranges or their
 * order.
 */
package com.amazon.avod.content.backgrounddownload;

import com.amazon.avod.content.smoothstream.storage.singlefile.ByteRange;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The state of the download of one byte range of a single file download: how often it was tried, how many of its
 * bytes arrived, and up to which byte its progress was last saved.
 */
class DownloadRequestStatus {

    private final ByteRange mByteRange;
    /**
     * Starts at 0 and changes only through setTryCount; this class never increments it itself.
     */
    private int mTryCount;
    private long mDownloadedBytes;
    /**
     * Kept apart from mDownloadedBytes, so that with 5000 bytes downloaded and a checkpoint of
     * 3000, the last 2000 bytes have arrived but their progress is not yet saved.
     */
    private long mDownloadedBytesCheckPoint;

    /**
     * Only the byte range is required; all three counters start at 0.
     */
    DownloadRequestStatus(@Nonnull final ByteRange byteRange) {
        mByteRange = Preconditions.checkNotNull(byteRange, "byteRange");
    }

    @Nonnull
    ByteRange getByteRange() {
        return mByteRange;
    }

    int getTryCount() {
        return mTryCount;
    }

    void setTryCount(final int tryCount) {
        mTryCount = tryCount;
    }

    long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    void setDownloadedBytes(final long downloadedBytes) {
        mDownloadedBytes = downloadedBytes;
    }

    /**
     * @return How many bytes of the range were downloaded when its progress was last saved.
     */
    long getDownloadedBytesCheckPoint() {
        return mDownloadedBytesCheckPoint;
    }

    void setDownloadedBytesCheckPoint(final long downloadedBytesCheckPoint) {
        mDownloadedBytesCheckPoint = downloadedBytesCheckPoint;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("byteRange", mByteRange)
                .add("tryCount", mTryCount)
                .add("downloadedBytes", mDownloadedBytes)
                .add("checkPoint", mDownloadedBytesCheckPoint)
                .toString();
    }
}
