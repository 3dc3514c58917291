/*
 * Deletes a downloaded item's content from the content store as an executor task and reports
 * deletion progress. execute signals the job start, estimates the item's file count from its
 * duration, and passes an inner listener to releaseContent. That listener turns deleted-file
 * counts into percentages capped at 99 and forwards only increases. Afterwards the task logs the
 * estimate against the last reported count and returns DELETED with no error code; cancel does
 * nothing here.
 */
package com.amazon.avod.download;

import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.userdownload.internal.PlaybackDownloadJob;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

class PlaybackDeletionTask implements PlaybackDownloadExecutorTask {
    // Fixed number of files added to the duration-based estimate.
    private static final int SLOP_FILE_COUNT = 300;
    private final ContentStore mContentStore;
    private final PlaybackDownloadJob mItem;
    private final PlaybackDownloadListenerInternal mDeletionProgressListener;

    public PlaybackDeletionTask(@Nonnull final ContentStore contentStore,
                                @Nonnull final PlaybackDownloadJob workItem,
                                @Nonnull final PlaybackDownloadListenerInternal deletionProgressListener) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mItem = Preconditions.checkNotNull(workItem, "workItem");
        mDeletionProgressListener = Preconditions.checkNotNull(deletionProgressListener, "deletionProgressListener");
    }

    @Override
    public Result execute() {
        // The start signal goes out before any deletion work, so the listener hears of the job
        // even if the store reports no progress.
        mDeletionProgressListener.onJobStarted(mItem);
        final int estimatedFileCount = getEstimatedFileCount(mItem);
        final DeletionTaskProgressListener deletionProgressListener = new DeletionTaskProgressListener(estimatedFileCount);
        // The fourth argument is null and the progress listener is wrapped in Optional; nothing
        // from this call is checked, so DELETED is returned afterwards regardless.
        mContentStore.releaseContent(
                mItem.getSessionType(),
                mItem.getStoragePath(),
                PlayableContent.newPlayableContent(mItem.getSpecification()),
                null,
                Optional.of(deletionProgressListener)
        );
        PlayerDLog.logf("DWNLD_SDK Deleted content (%s). Estimated file count %s vs. actual file count %s. Final progress: %s",
                mItem.getSpecification().getTitleId(),
                deletionProgressListener.mEstimatedFileCount,
                deletionProgressListener.mTotalDeletedFileCount,
                deletionProgressListener.mProgress);
        return new Result(Downloadable.DownloadableState.DELETED, Optional.<MediaErrorCode>absent());
    }

    @Override
    public PlaybackDownloadJob getItem() {
        return mItem;
    }

    @Override
    public void cancel() {
        // Ignored
    }

    private int getEstimatedFileCount(@Nonnull final PlaybackDownloadJob item) {
        final TimeSpan duration = item.getSpecification().getDuration();
        final long totalSeconds = duration == null ? 0 : duration.getTotalSeconds();
        // Estimated number of files per second of content
        final float multiplier = 2.1f;
        // The cast truncates the float product; e.g. 1000 seconds gives 2100 plus 300, an estimate
        // of 2400, while a null duration still gives 300, a nonzero divisor for onProgress.
        return (int)(totalSeconds * multiplier) + SLOP_FILE_COUNT;
    }

    private class DeletionTaskProgressListener implements DiskUtils.DeletionProgressListener {
        private int mProgress = 0;
        private int mTotalDeletedFileCount = 0;
        private final int mEstimatedFileCount;

        DeletionTaskProgressListener(@Nonnegative final int estimatedFileCount) {
            this.mEstimatedFileCount = Preconditions2.checkNonNegative(estimatedFileCount, "estimatedFileCount");
        }

        @Override
        public void onProgress(@Nonnegative final int totalDeletedFileCount) {
            mTotalDeletedFileCount = totalDeletedFileCount;
            // Float division avoids truncating before scaling; e.g. 1200 of 2400 gives 50, and
            // 3000 of 2400 gives 125, which the cap below holds at 99.
            final int percentage = (int)((100.0f * mTotalDeletedFileCount) / mEstimatedFileCount);
            // Cap progress at 99% while deleting
            final int newProgress = Math.min(percentage, 99);
            // Only strictly higher values are forwarded, so repeated or lower counts send nothing,
            // reported progress never moves backwards, and 100 is never sent from here.
            if (newProgress > mProgress) {
                mProgress = newProgress;
                mDeletionProgressListener.updateDeletionProgress(mItem, mProgress);
            }
        }
    }
}
