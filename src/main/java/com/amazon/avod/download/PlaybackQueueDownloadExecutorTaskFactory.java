/*
 * Builds the tasks that the download executor runs for queued jobs: download tasks receive the DRM
 * system, content session factory, QoS, URL, renderer and plugin dependencies, while deletion
 * tasks receive only the content store. Creating a download task first requires a data connection.
 * Without one the factory returns absent, and the executor's download runner treats that like an
 * empty queue: it records the request as processed and returns until the next refresh. Deletion
 * tasks have no such gate. Each task also gets the caller's aggregate listener, which the executor
 * passes in as its own download listener.
 */
package com.amazon.avod.download;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.userdownload.internal.PlaybackDownloadJob;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Produces tasks based on the configured dependencies.
 */
public class PlaybackQueueDownloadExecutorTaskFactory
{
    /**
     * All dependencies are held for the factory's lifetime and shared by every task it builds; the
     * network manager is read only by the factory itself and is never handed to a task.
     */
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final BaseDrmSystem mDrmSystem;
    private final ContentSessionFactory mContentSessionFactory;
    /**
     * Used only by deletion tasks; download tasks never receive the content store.
     */
    private final ContentStore mContentStore;
    private final QoSEventManagerFactory mQoSEventManagerFactory;
    private final ContentUrlFetcher mUrlFetcher;
    private final RendererSchemeController mRendererSchemeController;
    /**
     * Plugins are passed as providers in an immutable list, and the same list instance goes to
     * every download task.
     */
    private final ImmutableList<Provider<? extends ContentFetcherPlugin>> mPluginProviders;

    /**
     * The protected constructor limits construction to subclasses and this package. Every argument
     * is null-checked, so a null throws NullPointerException with the given label; note that the
     * content session factory is labelled "sessionFactory".
     */
    protected PlaybackQueueDownloadExecutorTaskFactory(
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final ContentStore contentStore,
            @Nonnull final QoSEventManagerFactory qosEventManagerFactory,
            @Nonnull final ContentUrlFetcher urlFetcher,
            @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final ImmutableList<Provider<? extends ContentFetcherPlugin>> pluginProviders)
    {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mDrmSystem = Preconditions.checkNotNull(drmSystem, "drmSystem");
        mContentSessionFactory = Preconditions.checkNotNull(contentSessionFactory, "sessionFactory");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mQoSEventManagerFactory = Preconditions.checkNotNull(qosEventManagerFactory, "qosEventManagerFactory");
        mUrlFetcher = Preconditions.checkNotNull(urlFetcher, "urlFetcher");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mPluginProviders = Preconditions.checkNotNull(pluginProviders, "pluginProviders");
    }

    /**
     * Returns a task for processing an item download.
     *
     * @param jobStages the download stages of the media item.
     * @return a download task for processing the download job. absent if there are issues generating a task.
     */
    public Optional<PlaybackDownloadExecutorTask> newDownloadTaskForItem(
            @Nonnull final PlaybackDownloadJob jobStages,
            @Nonnull final PlaybackDownloadListenerInternal aggregateListener)
    {
        // The connectivity check runs on every request, so going offline stops new download tasks
        // from being created. A running task is not affected by this check.
        if (!mNetworkConnectionManager.hasDataConnection()) {
            return Optional.absent();
        }

        // Creation is split from the gate, so an override of the inner method changes which task
        // is built but still passes through the connectivity check first.
        return newDownloadTaskForItemInner(jobStages, aggregateListener);
    }

    protected Optional<PlaybackDownloadExecutorTask> newDownloadTaskForItemInner(
            @Nonnull final PlaybackDownloadJob jobStages,
            @Nonnull final PlaybackDownloadListenerInternal aggregateListener)
    {

        // This base version always returns a present task. In the shown code, absent comes only
        // from the connectivity check above.
        return Optional.<PlaybackDownloadExecutorTask>of(
                new PlaybackDownloadTask(mDrmSystem,
                                         mContentSessionFactory,
                                         jobStages,
                                         mQoSEventManagerFactory,
                                         mUrlFetcher,
                                         mRendererSchemeController,
                                         mPluginProviders,
                                         aggregateListener));
    }

    /**
     * Returns a task for processing an item deletion.
     *
     * @param item the download stages of the media item.
     * @return a deletion task for processing the deletion. absent if there are issues generating a task.
     */
    public Optional<PlaybackDownloadExecutorTask> newDeleteTaskForItem(
            @Nonnull final PlaybackDownloadJob item,
            @Nonnull final PlaybackDownloadListenerInternal aggregateListener)
    {
        // Deletion needs no network, so this always returns a present task, even while offline.
        return Optional.<PlaybackDownloadExecutorTask>of(new PlaybackDeletionTask(mContentStore, item, aggregateListener));
    }
}
