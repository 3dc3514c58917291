package com.amazon.avod.content;

/**
 * How much of a content session's content is available locally: downloaded durations and sizes, and whether the
 * downloads changed or failed.
 */
public interface LocalContentState {

    /**
     * @return How much content is downloaded contiguously after the given position, in nanoseconds.
     */
    long getDownloadedTimeAfterPositionInNanos(long positionInNanoseconds);

    /**
     * @return Whether all content from the given time on is downloaded.
     */
    boolean isFullyDownloadedFromNanos(long startTimeInNanoseconds);

    /**
     * @return The size of the content still to be downloaded, in bytes.
     */
    long getRemainingNeededSizeInBytes();

    /**
     * @return The size of all content to be downloaded, in bytes.
     */
    long getTotalNeededSizeInBytes();

    /**
     * @return The earliest time with content available, in nanoseconds.
     */
    long getFirstAvailableTimeInNanos();

    /**
     * @return The latest time with content available, in nanoseconds.
     */
    long getLastAvailableTimeInNanos();

    /**
     * @return Whether the available content changed since it was last looked at.
     */
    boolean hasUpdatesForContentView();

    /**
     * @return Whether any download failed.
     */
    boolean hasDownloadErrors();
}
