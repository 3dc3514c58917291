/*
 * Contract for work run by a download executor: execute performs it and returns a Result with the
 * state the job moves to and an optional error code, getItem names the job, and cancel is the
 * executor's stop request.
 */
package com.amazon.avod.download;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.userdownload.internal.PlaybackDownloadJob;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public interface PlaybackDownloadExecutorTask {
    /**
     * Both fields reject null; Optional.absent() stands for no error, as with
     * PlaybackDeletionTask's DELETED result.
     */
    public static class Result {
        private final Downloadable.DownloadableState mNewState;
        private final Optional<MediaErrorCode> mErrorCode;

        public Result(@Nonnull final Downloadable.DownloadableState newState, @Nonnull final Optional<MediaErrorCode> errorCode) {
            mNewState = Preconditions.checkNotNull(newState, "newState");
            mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
        }

        @Nonnull
        public Downloadable.DownloadableState getNewState() {
            return mNewState;
        }

        @Nonnull
        public Optional<MediaErrorCode> getErrorCode() {
            return mErrorCode;
        }
    }

    /**
     * Return value represents resulting state from executing the task.
     */
    @Nonnull
    public Result execute();

    public PlaybackDownloadJob getItem();

    /**
     * Called when its playback download execution is cancelled by executor.
     */
    public void cancel();
}
