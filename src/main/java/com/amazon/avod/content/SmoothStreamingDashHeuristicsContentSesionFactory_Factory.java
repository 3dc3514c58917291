package com.amazon.avod.content;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger Factory for SmoothStreamingDashHeuristicsContentSesionFactory. It holds one Provider per
 * constructor parameter and, on each get(), pulls a value from every provider and hands them in
 * constructor order to newInstance, which calls the constructor directly. create is a static way
 * to build this factory from the same providers. get() stores nothing, so every call constructs a
 * new object from freshly supplied dependencies.
 */
public final class SmoothStreamingDashHeuristicsContentSesionFactory_Factory implements Factory<SmoothStreamingDashHeuristicsContentSesionFactory> {
    /**
     * The nine provider fields line up one-to-one, in order, with the target constructor's
     * parameters.
     */
    private final Provider<NetworkHistoryManager> networkHistoryManagerProvider;
    private final Provider<MediaSystemSharedContext> sharedContextProvider;
    private final Provider<DownloadService> downloadServiceProvider;
    private final Provider<FileSystem> fileSystemProvider;
    private final Provider<MediaProfiler> mediaProfilerProvider;
    private final Provider<SmoothStreamingContentStore> contentStoreProvider;
    /**
     * Supplies the libsLoader argument, which the target constructor also shares with the parsers
     * and heuristics provider it builds.
     */
    private final Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider;
    private final Provider<RendererSchemeController> rendererSchemeControllerProvider;
    private final Provider<FileBackedContentStore> fileBackedContentStoreProvider;

    public SmoothStreamingDashHeuristicsContentSesionFactory_Factory(final Provider<NetworkHistoryManager> networkHistoryManagerProvider, final Provider<MediaSystemSharedContext> sharedContextProvider, final Provider<DownloadService> downloadServiceProvider, final Provider<FileSystem> fileSystemProvider, final Provider<MediaProfiler> mediaProfilerProvider, final Provider<SmoothStreamingContentStore> contentStoreProvider, final Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider, final Provider<RendererSchemeController> rendererSchemeControllerProvider, final Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
        // Providers are only stored here; none is queried until get() runs, so dependencies are
        // resolved at each get() rather than when this factory is built.
        this.networkHistoryManagerProvider = networkHistoryManagerProvider;
        this.sharedContextProvider = sharedContextProvider;
        this.downloadServiceProvider = downloadServiceProvider;
        this.fileSystemProvider = fileSystemProvider;
        this.mediaProfilerProvider = mediaProfilerProvider;
        this.contentStoreProvider = contentStoreProvider;
        this.libraryLoaderProvider = libraryLoaderProvider;
        this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
        this.fileBackedContentStoreProvider = fileBackedContentStoreProvider;
    }

    @Override
    public SmoothStreamingDashHeuristicsContentSesionFactory get() {
        // Queries all nine providers once per call, left to right in parameter order, then builds
        // a fresh instance; nothing is cached between calls, and an exception from any provider
        // propagates before construction.
        return newInstance(networkHistoryManagerProvider.get(), sharedContextProvider.get(), downloadServiceProvider.get(), fileSystemProvider.get(), mediaProfilerProvider.get(), contentStoreProvider.get(), libraryLoaderProvider.get(), rendererSchemeControllerProvider.get(), fileBackedContentStoreProvider.get());
    }

    /**
     * Static equivalent of the public constructor, taking the same providers in the same order.
     */
    public static SmoothStreamingDashHeuristicsContentSesionFactory_Factory create(final Provider<NetworkHistoryManager> networkHistoryManagerProvider, final Provider<MediaSystemSharedContext> sharedContextProvider, final Provider<DownloadService> downloadServiceProvider, final Provider<FileSystem> fileSystemProvider, final Provider<MediaProfiler> mediaProfilerProvider, final Provider<SmoothStreamingContentStore> contentStoreProvider, final Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider, final Provider<RendererSchemeController> rendererSchemeControllerProvider, final Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
        return new SmoothStreamingDashHeuristicsContentSesionFactory_Factory(networkHistoryManagerProvider, sharedContextProvider, downloadServiceProvider, fileSystemProvider, mediaProfilerProvider, contentStoreProvider, libraryLoaderProvider, rendererSchemeControllerProvider, fileBackedContentStoreProvider);
    }

    /**
     * Skips providers entirely for callers that already hold the dependencies; get() also routes
     * through here, so construction happens in one place.
     */
    public static SmoothStreamingDashHeuristicsContentSesionFactory newInstance(final NetworkHistoryManager networkHistoryManager, final MediaSystemSharedContext sharedContext, final DownloadService downloadService, final FileSystem fileSystem, final MediaProfiler mediaProfiler, final SmoothStreamingContentStore contentStore, final PlaybackNativeLibrariesLoader libsLoader, final RendererSchemeController controller, final FileBackedContentStore fileBackedContentStore) {
        return new SmoothStreamingDashHeuristicsContentSesionFactory(networkHistoryManager, sharedContext, downloadService, fileSystem, mediaProfiler, contentStore, libsLoader, controller, fileBackedContentStore);
    }
}
