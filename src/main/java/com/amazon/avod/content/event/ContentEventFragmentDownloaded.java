package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.playback.ContentType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An event that announces that a chunk has been downloaded.
 */
public class ContentEventFragmentDownloaded extends ContentEventBase {
    /**
     * Holds the chunk index and chunk count used by getDownloadPercentage.
     */
    private final FragmentInformationHolder mFragmentInformationHolder;
    private final DownloadStatistics mDownloadStatistics;
    /** The heuristic information of the download. */
    private final Heuristics mHeuristics;
    private final int mNumberOfRetries;
    private final @Nonnull ContentType mContentType;
    private final boolean mIsRapidRecapRequested;

    /**
     *
     * @param playableContent
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param fragmentInformationHolder
     *            The fragment information contained by the event; see {@link FragmentInformationHolder}
     * @param downloadStatistics
     *            The statistics about the downloaded data; see {@link DownloadStatistics}.
     * @param heuristics
     *            The heuristic information of the download.
     * @param numberOfRetries
     *            The number of retries made in order to download the fragment.
     * @param contentType
     *            the {@link ContentType} of the fragment
     * @param isRapidRecapRequested
     *            if the request is Rapid Recap request
     */
    public ContentEventFragmentDownloaded(final @Nonnull PlayableContent playableContent, final @Nonnull ContentSessionType sessionType,
        final @Nonnull FragmentInformationHolder fragmentInformationHolder, final @Nonnull DownloadStatistics downloadStatistics,
        final @Nullable Heuristics heuristics, final @Nonnegative int numberOfRetries, final @Nonnull ContentType contentType, boolean isRapidRecapRequested) {
        super(playableContent, sessionType);
        mFragmentInformationHolder = Preconditions.checkNotNull(fragmentInformationHolder, "fragmentInformationHolder");
        mDownloadStatistics = Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
        // Optional. Stored as null when no heuristics were supplied.
        mHeuristics = heuristics;
        // Not range-checked. @Nonnegative is only an annotation and enforces nothing at runtime.
        mNumberOfRetries = numberOfRetries;
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mIsRapidRecapRequested = isRapidRecapRequested;
    }

    /**
     * @return The bandwidth that was available for the download.
     */
    public long getBandwidthBitsPerSecond() {
        return mDownloadStatistics.getBandwidth();
    }

    /**
     * Returns the same throughput value as getThroughputInBitsPerSecond.
     */
    public long getAveragedBandwidthBitsPerSecond() {
        return mDownloadStatistics.getThroughput();
    }

    /**
     * @return The heuristic information of the download.
     */
    public @Nullable
    Heuristics getHeuristics() {
        return mHeuristics;
    }

    /**
     * @return The number of retries that were made for this fragment.
     */
    public int getNumberOfRetries() {
        return mNumberOfRetries;
    }

    /**
     * Percent of chunks done, counting this one. The chunk index is zero-based, hence the +1.
     */
    public int getDownloadPercentage() {
        // Example: index 4 of 10 chunks gives 5 * 100 / 10 = 50. Integer division truncates, so
        // index 0 of 3 gives 33.
        final int chunkIndex = mFragmentInformationHolder.getChunkIndex() + 1;
        final int numChunks = mFragmentInformationHolder.getNumChunks();


        // A chunk count of zero throws ArithmeticException. The multiply happens before the divide
        // to keep precision.
        return chunkIndex * 100 / numChunks;
    }

    /**
     * Total time of the download, including the time to the first byte.
     */
    public long getDownloadTimeInNanos() {
        return mDownloadStatistics.getTotalTimeInNanos();
    }

    /**
     * Returns the same value as getLatencyInNanos.
     */
    public long getTimeToTheFirstByteInNanos() {
        return mDownloadStatistics.getLatencyInNanos();
    }

    /**
     * Bytes processed by the download, as counted in the statistics.
     */
    public long getFragmentSizeBytes() {
        return mDownloadStatistics.getBytesProcessed();
    }

    /**
     * @return the latencyInNanos stored in the  {@link DownloadStatistics}
     */
    public long getLatencyInNanos() {
        return mDownloadStatistics.getLatencyInNanos();
    }

    /**
     * @return the throughputInBps stored in the  {@link DownloadStatistics}
     */
    public long getThroughputInBitsPerSecond() {
        return mDownloadStatistics.getThroughput();
    }

    /**
     *
     * @return The fragment information
     */
    public @Nonnull
    FragmentInformationHolder getFragmentInformationHolder() {
        return mFragmentInformationHolder;
    }

    public @Nonnull ContentType getContentType() {
        return mContentType;
    }

    public boolean isRapidRecapRequested() {
        return mIsRapidRecapRequested;
    }
}
