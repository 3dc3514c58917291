/*
 * Holds the state of one started download: the fragment it fetches and its handle, which are
 * fixed, and the start time and allowed duration. It also holds two mutable counters, expected
 * size and bytes received, that callers can update as progress arrives; toString prints all six
 * fields through Guava's helper.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.google.common.base.MoreObjects;

/**
 * Class for holding the download status.
 */
@Deprecated
class HeuristicsDownloadInfo {
    private final int mFragmentIndex;
    private final long mDownloadHandle;
    /**
     * Not final, unlike the index and handle, so setSizeInBytes can replace the size given at
     * start.
     */
    private int mSizeInBytes;
    private final long mStartedTimeMillis;
    /**
     * Allowed duration in milliseconds, stored as int.
     */
    private final int mTimeAllowedMillis;
    /**
     * Not set by the constructor, so it reads 0 until setBytesDownloaded is called.
     */
    private int mBytesDownloaded;

    HeuristicsDownloadInfo(
        final int fragmentIndex, final long downloadHandle, final int sizeInBytes,
        final long startedTimeMillis, final int timeAllowedMillis) {

        mFragmentIndex = fragmentIndex;
        mDownloadHandle = downloadHandle;
        mSizeInBytes = sizeInBytes;
        mStartedTimeMillis = startedTimeMillis;
        mTimeAllowedMillis = timeAllowedMillis;
    }

    int getFragmentIndex() {
        return mFragmentIndex;
    }

    long getDownloadHandle() {
        return mDownloadHandle;
    }

    int getBytesDownloaded() {
        return mBytesDownloaded;
    }

    int getSizeInBytes() {
        return mSizeInBytes;
    }

    long getStartedTimeMillis() {
        return mStartedTimeMillis;
    }

    void setBytesDownloaded(final int bytesDownloaded) {
        mBytesDownloaded = bytesDownloaded;
    }

    void setSizeInBytes(final int sizeInBytes) {
        mSizeInBytes = sizeInBytes;
    }


    int getTimeAllowedMillis() {
        return mTimeAllowedMillis;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mFragmentIndex", mFragmentIndex)
                .add("mDownloadHandle", mDownloadHandle)
                .add("mSizeInBytes", mSizeInBytes)
                .add("mStartedTimeMillis", mStartedTimeMillis)
                .add("mTimeAllowedMillis", mTimeAllowedMillis)
                .add("mBytesDownloaded", mBytesDownloaded)
                .toString();
    }
}
