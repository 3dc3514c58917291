/*
 * Turns the callback-based DownloadService into a blocking call. submitRequestAndBlock submits a
 * request and waits on a shared monitor until onSuccess, onFailure, onCancel or an interrupt
 * stores a result. The current request, the result and the cancel flag are all guarded by
 * mDownloadResultMonitor, and only the first result after each submission is kept. cancel may be
 * called from another thread; once set, the cancel flag is never cleared, so any later submission
 * returns CANCELLED at once.
 */
package com.amazon.avod.media.downloadservice;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapts the {@link com.amazon.avod.media.downloadservice.DownloadService} API which is based on listeners and callbacks, to a blocking API which is synchronous.
 *
 */
public class BlockingDownloadAdapter implements DownloadListener {

    private final DownloadService mDownloadScheduler;

    /**
     * Guards the three fields below and is the object that submitRequestAndBlock waits on and
     * setDownloadResult notifies.
     */
    private final Object mDownloadResultMonitor = new Object();
    private DownloadRequest mDownloadRequest = null;
    private BlockingDownloadResult mDownloadResult = null;
    private boolean mIsCancelled = false;

    public BlockingDownloadAdapter(final DownloadService downloadScheduler) {
        Preconditions.checkNotNull(downloadScheduler);
        mDownloadScheduler = downloadScheduler;
    }

    public void cancel() {
        final DownloadRequest downloadRequest;
        // The request is captured under the lock but cancelled outside it, so the scheduler call
        // never runs while holding the monitor that setDownloadResult also needs.
        synchronized (mDownloadResultMonitor) {
            mIsCancelled = true;
            downloadRequest = mDownloadRequest;
        }
        // Null when nothing has been submitted yet; the flag alone then makes the next submission
        // return CANCELLED without contacting the scheduler.
        if (downloadRequest != null) {
            PlayerDLog.devf("Attempting to cancel request for %s", downloadRequest.getUrl());
            mDownloadScheduler.cancelDownloadRequest(downloadRequest);
        }
    }

    /**
     * Submits a download request and blocks until the download has either completed successfully,
     * encountered an error or been cancelled (with {@link #cancel()}).
     *
     * @param downloadRequest The download request.
     * @param useBackground passed on to {@link DownloadService#submitDownloadRequest}
     * @return Result of the download operation
     */
    @Nonnull
    public BlockingDownloadResult submitRequestAndBlock(@Nonnull final DownloadRequest downloadRequest, final boolean useBackground) {
        synchronized (mDownloadResultMonitor) {
            // Clears the previous result so that setDownloadResult accepts a new one for this
            // submission.
            mDownloadResult = null;

            if (mIsCancelled) {
                this.setDownloadResult(BlockingDownloadResult.ResultType.CANCELLED, null, null);
            } else {
                PlayerDLog.devf("Submitting request for %s", downloadRequest.getUrl());
                // Submission happens while the monitor is held. A callback on another thread
                // blocks in setDownloadResult until wait releases the monitor. A callback on this
                // same thread re-enters the monitor and stores the result before the loop, so wait
                // is never reached.
                mDownloadScheduler.submitDownloadRequest(downloadRequest, useBackground);
                mDownloadRequest = downloadRequest;

                // Looping on the result rather than waiting once covers spurious wakeups; wait
                // releases the monitor so callbacks can store the result.
                while (mDownloadResult == null) {
                    try {
                        mDownloadResultMonitor.wait();
                    } catch (InterruptedException e) {
                        PlayerDLog.warnf("Downloader was interrupted - probably shutting down");
                        // The interrupt becomes a FAILURE carrying the InterruptedException, which
                        // makes the result non-null and ends the loop.
                        setDownloadResult(BlockingDownloadResult.ResultType.FAILURE, e, null);
                    }
                }
            }

            // Never null here, because both branches store a result before reaching this line.
            return mDownloadResult;
        }
    }

    @Override
    public void onSuccess(final DownloadRequest downloadRequest, final DownloadStatistics downloadStatistics) {
        this.setDownloadResult(BlockingDownloadResult.ResultType.SUCCESS, null, downloadStatistics);
    }

    @Override
    public void onFailure(final DownloadRequest downloadRequest, final Exception exception, final DownloadStatistics downloadStatistics) {
        this.setDownloadResult(BlockingDownloadResult.ResultType.FAILURE, exception, downloadStatistics);
    }

    @Override
    public void onCancel(final DownloadRequest downloadRequest) {
        this.setDownloadResult(BlockingDownloadResult.ResultType.CANCELLED, null, null);
    }

    @Override
    public void onDownloadProgress(final DownloadRequest downloadRequest, final DownloadStatistics downloadStatistics, final long bytesDownloaded) {
        // Do nothing
    }

    private void setDownloadResult(final BlockingDownloadResult.ResultType type, final Exception exception, final DownloadStatistics downloadStatistics) {
        synchronized (mDownloadResultMonitor) {
            // Only the first outcome per submission is kept. For example, an onCancel arriving
            // after an interrupt-caused FAILURE is ignored.
            if (mDownloadResult == null) {
                mDownloadResult = new BlockingDownloadResult(type, downloadStatistics, exception);

                // Notify caller
                mDownloadResultMonitor.notifyAll();
            }
        }
    }

    /**
     * Immutable outcome of one blocking download: its type, optional statistics and, for failures,
     * the exception.
     */
    public static class BlockingDownloadResult {
        /**
         * Type of result.
         */
        public enum ResultType {
            SUCCESS,
            FAILURE,
            CANCELLED,
        }

        /** Type of result. */
        private final ResultType mType;
        /** Download statistics - may be <code>null</code>. */
        private final DownloadStatistics mStatistics;
        /** Exception associated with a download error. */
        private final Exception mException;

        public BlockingDownloadResult(final ResultType resultType, final DownloadStatistics downloadStatistics, final Exception downloadException) {
            mType = resultType;
            mStatistics = downloadStatistics;
            mException = downloadException;
        }

        public ResultType getType() {
            return mType;
        }

        public boolean isSuccess() {
            return mType == ResultType.SUCCESS;
        }

        public boolean isFailure() {
            return mType == ResultType.FAILURE;
        }

        public boolean isCancelled() {
            return mType == ResultType.CANCELLED;
        }

        @Nullable
        public DownloadStatistics getStatistics() {
            return mStatistics;
        }

        public Exception getException() {
            // Throws IllegalStateException unless the type is FAILURE; otherwise returns whatever
            // exception was stored, which onFailure may have passed as null.
            Preconditions.checkState(isFailure(), "can only get exception of failed operation!");
            return mException;
        }
    }
}
