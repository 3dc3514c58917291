package com.amazon.avod.media.download.plugin;

import javax.annotation.Nullable;

/**
 * Wrapper class for downloading data of any format along with the time taken to download
 * that data. Downloaded data is nillable in case the download has failed.
 */
public class DownloadData<T> {
    /**
     * Sentinel time for a failed download, meant to pair with null data. Nothing here enforces the
     * pairing.
     */
    public static final long FAILED_DOWNLOAD_TIME = -1;

    private final T mDownloadData;
    private final long mDownloadTime;

    /**
     * downloadData may be null on failure; the constructor does not check downloadTime.
     */
    public DownloadData(@Nullable final T downloadData, final long downloadTime) {
        mDownloadData = downloadData;
        mDownloadTime = downloadTime;
    }

    @Nullable
    public T getDownloadData() {
        return mDownloadData;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }
}
