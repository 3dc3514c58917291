/*
 * Queues download change events and delivers them to the listener set inherited from
 * SetListenerProxy on one executor. Each notify method checks its argument on the calling thread,
 * wraps it in a task and queues it, and the task reads the listeners only when it runs. The
 * initialize method queues a task that waits on the download manager, and the default executor has
 * a single worker thread, so events queued after it wait until that task returns.
 */
package com.amazon.avod.userdownload.internal;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.PlaybackDownloadChangeListener;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class PlaybackDownloadNotifier extends
        SetListenerProxy<PlaybackDownloadChangeListener>
{
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    
    /**
     * Dispatches events to the listeners.
     */
    private final ExecutorService mDownloadListenerExecutor;
    
    PlaybackDownloadNotifier(@Nonnull final ExecutorService downloadListenerExecutor) {
        mDownloadListenerExecutor = Preconditions.checkNotNull(downloadListenerExecutor, "downloadListenerExecutor");
    }
    
    /**
     * A single worker thread runs queued tasks one at a time, so the waiting task and the events
     * queued after it run in the order they were queued.
     */
    public PlaybackDownloadNotifier() {
        this(ExecutorBuilder.newBuilderFor(PlaybackDownloadNotifier.class)
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .build());
    }
    
    /**
     * Queues a task that holds the listener executor until the download manager is initialized,
     * so that no listener events are dispatched before then.
     */
    public void initialize(@Nonnull final PlaybackDownloadManager playbackDownloadManager) {
        mInitializationLatch.start(30, TimeUnit.SECONDS);

        // The latch is completed right after this task is queued, not after the manager finishes
        // initializing; only the executor's thread waits.
        mDownloadListenerExecutor.execute(new WaitOnInitialization(playbackDownloadManager));
        
        mInitializationLatch.complete();
    }
    
    /**
     * A null download fails here on the caller's thread instead of inside the queued task, where
     * the error would not reach the caller.
     */
    public void notifyStateUpdate(@Nonnull final PlaybackDownload download) {
        Preconditions.checkNotNull(download, "download");
        mDownloadListenerExecutor.execute(new NotifyStateUpdate(download));
    }

    public void notifyProgressUpdate(@Nonnull final PlaybackDownload download) {
        Preconditions.checkNotNull(download, "download");
        mDownloadListenerExecutor.execute(new NotifyProgressUpdate(download));
    }

    public void notifyDownloadAvailabilityChanged(@Nonnull final ImmutableSet<PlaybackDownload> downloads) {
        Preconditions.checkNotNull(downloads, "downloads");
        mDownloadListenerExecutor.execute(new NotifyDownloadAvailabilityChanged(downloads));
    }

    /**
     * Waits for the user download manager to be fully initialized before returning control back.
     */
    private static class WaitOnInitialization implements Runnable {
        private final PlaybackDownloadManager mPlaybackDownloadManager;
        
        public WaitOnInitialization(final PlaybackDownloadManager userDownloadManager) {
            mPlaybackDownloadManager = Preconditions.checkNotNull(userDownloadManager, "userDownloadManager");
        }
        
        @Override
        public void run() {
            // Holds the executor thread until this call returns, so with one worker every event
            // queued after it is delayed.
            mPlaybackDownloadManager.waitOnInitializationUninterruptibly();
        }
    }

    /**
     * A non-static inner class, so run() can call the enclosing proxy's getListeners(); a listener
     * added after the notify call but before the task runs still gets the event.
     */
    private class NotifyStateUpdate implements Runnable {
        private final PlaybackDownload mDownload;
        
        NotifyStateUpdate(@Nonnull final PlaybackDownload download) {
            mDownload = download;
        }

        @Override
        public void run() {
            for (final PlaybackDownloadChangeListener listener : getListeners()) {
                listener.onDownloadStateChanged(mDownload);
            }
        }
    }

    private class NotifyProgressUpdate implements Runnable {
        private final PlaybackDownload mDownload;

        NotifyProgressUpdate(@Nonnull final PlaybackDownload download) {
            mDownload = download;
        }

        @Override
        public void run() {
            for (final PlaybackDownloadChangeListener listener : getListeners()) {
                listener.onDownloadProgressChanged(mDownload);
            }
        }
    }

    private class NotifyDownloadAvailabilityChanged implements Runnable {
        private final ImmutableSet<PlaybackDownload> mDownloads;

        NotifyDownloadAvailabilityChanged(@Nonnull final ImmutableSet<PlaybackDownload> downloads) {
            mDownloads = downloads;
        }

        @Override
        public void run() {
            // A fresh builder is used for each listener, so each gets its own batch. For input {A,
            // B}, each listener gets the per-download callback for A, then for B, then one batch
            // callback with {A, B}.
            for (final PlaybackDownloadChangeListener listener : getListeners()) {
                final ImmutableSet.Builder<PlaybackDownload> availableDownloadsSetBuilder = ImmutableSet.builder();
                for (final PlaybackDownload download : mDownloads) {
                    listener.onDownloadAvailabilityChanged(download);
                    availableDownloadsSetBuilder.add(download);
                }

                final ImmutableSet<PlaybackDownload> availableDownloadsSet = availableDownloadsSetBuilder.build();
                // An empty input set fires neither callback, since the inner loop never runs and
                // the batch is skipped.
                if (!availableDownloadsSet.isEmpty()) {
                    listener.onDownloadsAvailabilityChanged(availableDownloadsSet);
                }
            }
        }
    }
}
