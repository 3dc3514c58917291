package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Retriable error for a manifest download, carrying retry and timing data. It never carries a
 * content URL, fragment URI or headers.
 */
public class RetriableManifestDownloadErrorEvent extends ContentEventErrorBase {
    private final int mRetryCount;
    private final long mElapsedNanos;
    private final long mLastSuccessfulManifestDownloadTimeNanos;

    /**
     * Constructs an instance
     *
     * @param playableContent the content this error is related to
     * @param sessionType     the ContentSession type
     * @param error           the exception that caused this error
     * @param retryCount      the number of download retry attempts
     * @param elapsedNanos    the total elapsed nano of the download
     * @param lastSuccessfulManifestDownloadTimeNanos
     *                        the time stamp in nano of last successful manifest download
     */
    public RetriableManifestDownloadErrorEvent(final @Nonnull PlayableContent playableContent,
                                   final @Nonnull ContentSessionType sessionType,
                                   final @Nonnull ContentException error,
                                   final int retryCount,
                                   final long elapsedNanos,
                                   final long lastSuccessfulManifestDownloadTimeNanos) {
        // The three nulls are the content URL, fragment URI and headers, which a manifest download
        // error does not have.
        super(Preconditions.checkNotNull(playableContent, "content"),
                Preconditions.checkNotNull(sessionType, "sessionType"),
                Preconditions.checkNotNull(error, "error"), null, null, null);
        mRetryCount = retryCount;
        mElapsedNanos = elapsedNanos;
        // All three values are stored unchecked. elapsedNanos is a duration, while the last
        // successful download value is a timestamp.
        mLastSuccessfulManifestDownloadTimeNanos = lastSuccessfulManifestDownloadTimeNanos;
    }

    /**
     * Returns the number of download retry attempts for this manifest.
     */
    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * Elapsed time in Nanos of the manifest download.
     */
    public long getElapsedNanos() {
        return mElapsedNanos;
    }

    /**
     * Time stamp in Nanos of the last successful manifest download.
     */
    public long getLastSuccessfulManifestDownloadTimeNanos() {
        return mLastSuccessfulManifestDownloadTimeNanos;
    }

    @Override
    public boolean isRetriable() {
        return true;
    }
}
