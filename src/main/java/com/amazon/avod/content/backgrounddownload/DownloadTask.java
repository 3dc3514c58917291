package com.amazon.avod.content.backgrounddownload;

/**
 * A background download of content files that can be started, stopped and asked for its progress.
 */
public interface DownloadTask {

    /**
     * Starts (or resumes) the download.
     */
    void start();

    /**
     * Stops the download; what was downloaded stays.
     */
    void stop();

    /**
     * @return How many bytes are downloaded.
     */
    long getDownloadedSizeBytes();

    /**
     * @return The share of the content, from 0 to 1, that is downloaded contiguously from its start and can be
     *         played.
     */
    float getPlayableDownloadRatio();

    /**
     * @return The size of the whole download in bytes.
     */
    long getTotalSizeBytes();
}
