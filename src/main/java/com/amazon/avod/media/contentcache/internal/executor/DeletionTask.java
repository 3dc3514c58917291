/*
 * Deletes the cached content of one Downloadable from a ContentStore and reports how long the
 * deletion took. The stopwatch and submission time are both captured when the task is constructed,
 * not when it runs. The execute method returns a DELETED result carrying the item's offline key id
 * in every case, including LIVE_CACHE items for which nothing is released. Because cancel does
 * nothing, a deletion that has started always runs to completion.
 */
package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.content.CachePriority;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * {@link DownloadExecutorTask} implementation for deleting the cached content of a Downloadable.
 */
class DeletionTask implements DownloadExecutorTask {
    private final ContentStore mContentStore;
    private final Downloadable mItem;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    private final Stopwatch mDeleteTimer;
    private final TimeSpan mSubmissionTime;

    public DeletionTask(@Nonnull final ContentStore contentStore,
                        @Nonnull Downloadable item) {
        // Uses the process-wide reporter instance.
        this(contentStore, item, PlaybackPmetMetricReporter.getInstance());
    }

    public DeletionTask(@Nonnull final ContentStore contentStore,
                        @Nonnull Downloadable item,
                        @Nonnull PlaybackPmetMetricReporter playbackPmetMetricReporter) {
        mContentStore = contentStore;
        mItem = item;
        // Only the reporter is null-checked; the store and item are kept as given.
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        // Started at construction, so the reported DELETE time includes any wait before the
        // executor calls execute, not just the release itself.
        mDeleteTimer = Stopwatch.createStarted();
        // DownloadExecutor compares this construction-time value against incoming requests to
        // decide whether to cancel the running task.
        mSubmissionTime = TimeSpan.now();
    }

    /**
     * Releases the cached content for this {@link Downloadable} from the {@link ContentStore},
     * unless it is {@link ContentSessionType#LIVE_CACHE} content, and reports the time the deletion took.
     */
    @Override
    @Nonnull
    public DownloadExecutorTask.Result execute() {
        // LIVE_CACHE items skip the release but are still timed and reported as DELETED.
        if (mItem.getSessionType() != ContentSessionType.LIVE_CACHE) {
            PlayerDLog.logf("DeletionTask: Releasing cached content for %s", mItem);
            // The encode id is passed only when audio/video URLs are present, otherwise null.
            mContentStore.releaseContent(
                    mItem.getSessionType(),
                    null,
                    PlayableContent.newPlayableContent(mItem.getSpecification()),
                    mItem.getAudioVideoUrls() != null ? mItem.getAudioVideoUrls().getEncodeId() : null);
        }
        // Guava's Stopwatch throws if stopped twice, so execute must run at most once per task.
        mPlaybackPmetMetricReporter.reportCacheOperationTimerMetric(
                WhisperCacheMetrics.CacheOperation.DELETE,
                mDeleteTimer.stop().elapsed(TimeUnit.MILLISECONDS));
        // No session, no cached duration and zero size gain; a null offline key id becomes
        // Optional.absent().
        return new DownloadExecutorTask.Result(Downloadable.DownloadableState.DELETED,
                null,
                Optional.fromNullable(mItem.getOfflineKeyId()),
                null, 0L);
    }

    /*
     * Does not support dynamic cancellation, so this is a no-op.
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning) {
    }

    /**
     * Deletions run at {@link CachePriority#MEDIUM}.
     */
    @Override
    @Nonnull
    public CachePriority getCachePriority() {
        // Every deletion uses the same priority, whatever the item.
        return CachePriority.MEDIUM;
    }

    @Override
    @Nonnull
    public TimeSpan getRequestSubmissionTime() {
        return mSubmissionTime;
    }
}
