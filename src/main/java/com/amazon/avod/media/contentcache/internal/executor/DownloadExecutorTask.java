package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.TimeSpan;
import com.amazon.video.sdk.content.CachePriority;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A task to be executed in the {@link DownloadExecutor} for a single
 * {@link Downloadable}.
 */
interface DownloadExecutorTask {
    /**
     * Represents the result of executing a {@link DownloadExecutorTask}.
     * This object is used to inform a {@link DownloadQueue} of the resulting
     * state of a {@link Downloadable} it is storing.
     */
    static class Result {
        /**
         * All fields are final, so a Result never changes. Only newState and offlineKeyId are
         * required; the others may be null.
         */
        private final Downloadable.DownloadableState mNewState;
        private final ContentSession mSessionData;
        private final Optional<String> mOfflineKeyId;
        private final TimeSpan mDurationCached;
        private final long mSizeGainedInKiloBytes;

        /**
         * A null newState or offlineKeyId throws NullPointerException here instead of later in the
         * queue.
         */
        public Result(Downloadable.DownloadableState newState,
                @Nullable ContentSession sessionData,
                @Nonnull Optional<String> offlineKeyId,
                @Nullable TimeSpan durationCached,
                final long sizeGainedInKiloBytes) {
            mNewState = Preconditions.checkNotNull(newState, "newState");
            mSessionData = sessionData;
            mOfflineKeyId = Preconditions.checkNotNull(offlineKeyId, "offlineKeyId");
            mDurationCached = durationCached;
            // The value is stored as given with no sign or range check. Deletions pass 0.
            mSizeGainedInKiloBytes = sizeGainedInKiloBytes;
        }

        @Nonnull
        public Downloadable.DownloadableState getNewState() {
            return mNewState;
        }

        @Nullable
        public ContentSession getSessionData() {
            return mSessionData;
        }

        @Nonnull
        public Optional<String> getOfflineKeyId() {
            return mOfflineKeyId;
        }

        @Nullable
        public TimeSpan getDurationCached() {
            return mDurationCached;
        }

        public long getSizeGainedInKiloBytes() {
            return mSizeGainedInKiloBytes;
        }

        /**
         * Returns a new Result in which only the key id differs. The receiver is left unchanged,
         * and a null argument throws before the copy is made.
         */
        public @Nonnull Result updateOfflineKeyId(@Nonnull final Optional<String> offlineKeyId) {
            Preconditions.checkNotNull(offlineKeyId, "offlineKeyId");
            return new DownloadExecutorTask.Result(
                    getNewState(), getSessionData(), offlineKeyId, getDurationCached(),
                    getSizeGainedInKiloBytes());
        }
    }

    /**
     * Performs the work of this task for its {@link Downloadable}.
     *  @return result containing the download item's new {@link Downloadable.DownloadableState}
     */
    @Nonnull
    DownloadExecutorTask.Result execute();

    /**
     * Cancels this task.
     * @param forceCancel whether the cancellation should be forced.
     */
    void cancel(boolean forceCancel);

    /**
     * Returns the priority of this {@link DownloadExecutorTask}.
     * @return The priority of the task.
     */
    @Nonnull
    CachePriority getCachePriority();

    /**
     * Returns the {@link TimeSpan} at which the {@link DownloadExecutor} considers this
     * task to have been submitted.  This is used for ordering task priority.
     *
     */
    @Nonnull
    TimeSpan getRequestSubmissionTime();
}
