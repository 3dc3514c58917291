/*
 * Assembles a PlaybackQueueDownloadExecutor for a named queue from injected DRM, content store,
 * session, QoS, URL-fetching and renderer-scheme collaborators. The public newDownloadExecutor
 * first builds a task factory, which also gets the shared NetworkConnectionManager instance and
 * the caller's fetcher plugins. It then builds two single-thread executor services, one for
 * downloads and one for deletions, and hands everything with the queue manager and listener to the
 * protected overload. Each protected method builds one piece, so a subclass can replace the task
 * factory, executor settings or the executor itself while keeping this assembly order.
 */
package com.amazon.avod.download;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.userdownload.internal.PlaybackDownloadQueueManager;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates download executors together with the task factory and executor services they use.
 */
@MediaApi
public class PlaybackDownloadExecutorFactory {

    /**
     * These collaborators are stored without null checks and only passed on to task factories, so
     * every executor built by one instance shares the same objects.
     */
    private final BaseDrmSystem mBaseDrmSystem;
    private final ContentStore mContentStore;
    private final ContentSessionFactory mContentSessionFactory;
    private final QoSEventManagerFactory mQoSEventManagerFactory;
    private final ContentUrlFetcher mContentUrlFetcher;
    private final RendererSchemeController mRendererSchemeController;

    @Inject
    public PlaybackDownloadExecutorFactory(@Nonnull final BaseDrmSystem baseDrmSystem,
            @Nonnull final ContentStore contentStore,
            @Nonnull final ContentSessionFactory contentSessionFactory,
            @Nonnull final QoSEventManagerFactory qosEventManagerFactory,
            @Nonnull final ContentUrlFetcher contentUrlFetcher,
            @Nonnull final RendererSchemeController rendererSchemeController) {
        mBaseDrmSystem = baseDrmSystem;
        mContentStore = contentStore;
        mContentSessionFactory = contentSessionFactory;
        mQoSEventManagerFactory = qosEventManagerFactory;
        mContentUrlFetcher = contentUrlFetcher;
        mRendererSchemeController = rendererSchemeController;
    }

    /**
     * Create a new PlaybackQueueDownloadExecutor assigned to the given task queue.
     */
    public PlaybackQueueDownloadExecutor newDownloadExecutor(@Nonnull final String queueName,
            @Nonnull final PlaybackDownloadQueueManager playbackDownloadQueueManager,
            @Nonnull final PlaybackDownloadListenerInternal playbackDownloadListener,
            @Nonnull final ImmutableList<Provider<? extends ContentFetcherPlugin>> contentFetcherPlugins) {

        // A new task factory is built on each call, so executors for different queues never share
        // a task factory.
        final PlaybackQueueDownloadExecutorTaskFactory playbackDownloadTaskFactory =
                newTaskFactory(contentFetcherPlugins);

        // Downloads and deletions get separate services, so work submitted to one does not queue
        // behind work on the other; both carry the queue name, told apart by the task name
        // "Download" or "Delete".
        final ExecutorService downloadExecutorService =
                newExecutorBuilder(queueName, "Download").build();
        final ExecutorService deletionExecutorService =
                newExecutorBuilder(queueName, "Delete").build();

        return newDownloadExecutor(playbackDownloadTaskFactory, playbackDownloadQueueManager, playbackDownloadListener,
                downloadExecutorService, deletionExecutorService);
    }

    /**
     * Wraps the constructor so a subclass can return its own executor built from the same parts.
     */
    protected PlaybackQueueDownloadExecutor newDownloadExecutor(
            @Nonnull final PlaybackQueueDownloadExecutorTaskFactory playbackDownloadTaskFactory,
            @Nonnull final PlaybackDownloadQueueManager playbackDownloadQueueManager,
            @Nonnull final PlaybackDownloadListenerInternal playbackDownloadListener,
            @Nonnull final ExecutorService downloadExecutorService,
            @Nonnull final ExecutorService deletionExecutorService) {
        return new PlaybackQueueDownloadExecutor(playbackDownloadTaskFactory, playbackDownloadQueueManager,
                playbackDownloadListener, downloadExecutorService, deletionExecutorService);
    }

    /**
     * The network manager comes from a static accessor at each call rather than from injection,
     * unlike every other argument here.
     */
    protected PlaybackQueueDownloadExecutorTaskFactory newTaskFactory(
            @Nonnull final ImmutableList<Provider<? extends ContentFetcherPlugin>> contentFetcherPlugins) {
        return new PlaybackQueueDownloadExecutorTaskFactory(
                NetworkConnectionManager.getInstance(),
                mBaseDrmSystem,
                mContentSessionFactory,
                mContentStore,
                mQoSEventManagerFactory,
                mContentUrlFetcher,
                mRendererSchemeController,
                contentFetcherPlugins);
    }

    /**
     * A fixed pool of one thread means tasks on each service run one at a time; profiler tracing
     * is set to DEBUG level.
     */
    protected ExecutorBuilder newExecutorBuilder(@Nonnull final String queueName, @Nonnull final String downloadTaskName) {
        return ExecutorBuilder.newBuilder(queueName, downloadTaskName)
                .withFixedThreadPoolSize(1)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG);
    }
}
