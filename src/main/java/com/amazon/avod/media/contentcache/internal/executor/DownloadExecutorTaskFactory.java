/*
 * Chooses the task that acts on a Downloadable based on its current state. Queued items get a
 * DownloadTask built from the shared DRM, session, QoS, URL, renderer and live-cache
 * collaborators. Items marked for immediate deletion or tombstoned get a DeletionTask backed by
 * the content store. DownloadExecutor calls newTaskForItem once for each item it takes from the
 * queue and executes the returned task straight away.
 */
package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.contentcache.internal.LiveCache;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory for creating {@link DownloadExecutorTask} objects for the given {@link Downloadable}.
 */
class DownloadExecutorTaskFactory {

    private final BaseDrmSystem mDrmSystem;
    private final ContentSessionFactory mContentSessionFactory;
    private final ContentStore mContentStore;
    private final QoSEventManagerFactory mQoSEventManagerFactory;
    private final ContentUrlFetcher mUrlFetcher;
    private final RendererSchemeController mRendererSchemeController;
    private final LiveCache mLiveCache;

    /**
     * Only the renderer controller and live cache are null-checked here; the other collaborators
     * are stored as given.
     */
    public DownloadExecutorTaskFactory(@Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final ContentStore contentStore,
            @Nonnull final QoSEventManagerFactory qoSEventManagerFactory,
            @Nonnull final ContentUrlFetcher urlFetcher,
            @Nonnull final RendererSchemeController controller,
            @Nonnull final LiveCache liveCache) {
        mDrmSystem = drmSystem;
        mContentSessionFactory = contentSessionFactory;
        mContentStore = contentStore;
        mQoSEventManagerFactory = qoSEventManagerFactory;
        mUrlFetcher = urlFetcher;
        mRendererSchemeController = Preconditions.checkNotNull(controller, "rendererSchemeController");
        mLiveCache = Preconditions.checkNotNull(liveCache, "liveCache");
    }


    public DownloadExecutorTask newTaskForItem(final Downloadable item) {
        // A new task object is created on every call; tasks are never reused.
        switch (item.getDownloadableState()) {
            case QUEUED:
                return new DownloadTask(mDrmSystem, mContentSessionFactory, item, mQoSEventManagerFactory, mUrlFetcher, mRendererSchemeController, mLiveCache);
            // Both states lead to the same deletion, which uses the global metric reporter.
            case DELETE_IMMEDIATELY:
            case TOMBSTONED:
                return new DeletionTask(mContentStore, item);
            default:
                // Any other state, for example an item already DELETED, throws out of the
                // executor's loop; the loop's finally block then clears the running flag.
                throw new IllegalStateException("Unexpected DownloadItemState!");
        }
    }
}
