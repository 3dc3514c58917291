/*
 * Creates DashContentSessionFactory instances on demand through Dagger's Factory interface. It
 * keeps one javax.inject Provider per constructor argument. get() pulls a value from each provider
 * in parameter order and passes them to newInstance, which calls the constructor. create() is the
 * static way to build this factory from providers, while newInstance() skips providers for callers
 * that already hold the dependencies. The ten final providers are its only state, so get() may be
 * called any number of times.
 */
package com.amazon.avod.smoothstream;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileContentStore;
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
 * Factory for DashContentSessionFactory. It holds one provider per constructor argument
 * and resolves none of them until get() is called.
 */
public final class DashContentSessionFactory_Factory implements Factory<DashContentSessionFactory>
{
    /**
     * The ten providers are stored in the same order as the constructor parameters of
     * DashContentSessionFactory. get() and newInstance pass them on by position.
     */
    private final Provider<NetworkHistoryManager> networkHistoryManagerProvider;
    /**
     * Its value is passed on to the session factory's base class and is not read anywhere else in
     * this file.
     */
    private final Provider<MediaSystemSharedContext> sharedContextProvider;
    private final Provider<DownloadService> downloadServiceProvider;
    private final Provider<FileSystem> fileSystemProvider;
    private final Provider<MediaProfiler> mediaProfilerProvider;
    private final Provider<SmoothStreamingContentStore> contentStoreProvider;
    /**
     * The loader resolved from this provider is shared by the fragment parser, manifest parser and
     * heuristics provider that each new session factory builds.
     */
    private final Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider;
    private final Provider<RendererSchemeController> rendererSchemeControllerProvider;
    private final Provider<FileBackedContentStore> fileBackedContentStoreProvider;
    /**
     * Its value becomes the store the session factory reserves for single-file sessions. If the
     * provider returns null, the session factory's constructor throws NullPointerException inside
     * get().
     */
    private final Provider<SingleFileContentStore> singleFileContentStoreProvider;

    /**
     * Only stores the providers and resolves nothing. A dependency that fails to build therefore
     * fails inside get(), not here.
     */
    public DashContentSessionFactory_Factory(
        Provider<NetworkHistoryManager> networkHistoryManagerProvider,
        Provider<MediaSystemSharedContext> sharedContextProvider,
        Provider<DownloadService> downloadServiceProvider,
        Provider<FileSystem> fileSystemProvider,
        Provider<MediaProfiler> mediaProfilerProvider,
        Provider<SmoothStreamingContentStore> contentStoreProvider,
        Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider,
        Provider<RendererSchemeController> rendererSchemeControllerProvider,
        Provider<FileBackedContentStore> fileBackedContentStoreProvider,
        Provider<SingleFileContentStore> singleFileContentStoreProvider)
    {
        // Nothing is checked here: a null provider is stored as is, and it throws
        // NullPointerException only when get() calls it.
        this.networkHistoryManagerProvider = networkHistoryManagerProvider;
        this.sharedContextProvider = sharedContextProvider;
        this.downloadServiceProvider = downloadServiceProvider;
        this.fileSystemProvider = fileSystemProvider;
        this.mediaProfilerProvider = mediaProfilerProvider;
        this.contentStoreProvider = contentStoreProvider;
        this.libraryLoaderProvider = libraryLoaderProvider;
        this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
        this.fileBackedContentStoreProvider = fileBackedContentStoreProvider;
        this.singleFileContentStoreProvider = singleFileContentStoreProvider;
    }

    /**
     * Each call asks every provider for a value and builds a new
     * DashContentSessionFactory. Whether the dependencies are shared between calls depends
     * on how each provider is bound.
     */
    @Override
    public DashContentSessionFactory get()
    {
        // The argument order must match newInstance. Three arguments are distinct content-store
        // types, so if one is swapped with another the code will not compile, rather than silently
        // mixing stores.
        return newInstance(
        networkHistoryManagerProvider.get(),
        sharedContextProvider.get(),
        downloadServiceProvider.get(),
        fileSystemProvider.get(),
        mediaProfilerProvider.get(),
        contentStoreProvider.get(),
        libraryLoaderProvider.get(),
        rendererSchemeControllerProvider.get(),
        fileBackedContentStoreProvider.get(),
        singleFileContentStoreProvider.get());
    }

    /**
     * Static entry point for wiring code. It is the same as calling the constructor and also
     * defers all provider lookups.
     */
    public static DashContentSessionFactory_Factory create(
        Provider<NetworkHistoryManager> networkHistoryManagerProvider,
        Provider<MediaSystemSharedContext> sharedContextProvider,
        Provider<DownloadService> downloadServiceProvider,
        Provider<FileSystem> fileSystemProvider,
        Provider<MediaProfiler> mediaProfilerProvider,
        Provider<SmoothStreamingContentStore> contentStoreProvider,
        Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider,
        Provider<RendererSchemeController> rendererSchemeControllerProvider,
        Provider<FileBackedContentStore> fileBackedContentStoreProvider,
        Provider<SingleFileContentStore> singleFileContentStoreProvider)
    {
        // Each call returns a new factory object and nothing is cached. Two calls with the same
        // providers give two separate factories that behave the same way.
        return new DashContentSessionFactory_Factory(
        networkHistoryManagerProvider,
        sharedContextProvider,
        downloadServiceProvider,
        fileSystemProvider,
        mediaProfilerProvider,
        contentStoreProvider,
        libraryLoaderProvider,
        rendererSchemeControllerProvider,
        fileBackedContentStoreProvider,
        singleFileContentStoreProvider);
    }

    /**
     * Builds the session factory directly from resolved dependencies, bypassing the providers. It
     * is for callers that already hold the instances.
     */
    public static DashContentSessionFactory newInstance(
        NetworkHistoryManager networkHistoryManager,
        MediaSystemSharedContext sharedContext,
        DownloadService downloadService,
        FileSystem fileSystem,
        MediaProfiler mediaProfiler,
        SmoothStreamingContentStore contentStore,
        PlaybackNativeLibrariesLoader libraryLoader,
        RendererSchemeController rendererSchemeController,
        FileBackedContentStore fileBackedContentStore,
        SingleFileContentStore singleFileContentStore)
    {
        // Arguments are forwarded unchanged and in declaration order. Reordering the constructor
        // parameters requires the same change here and in get().
        return new DashContentSessionFactory(
        networkHistoryManager,
        sharedContext,
        downloadService,
        fileSystem,
        mediaProfiler,
        contentStore,
        libraryLoader,
        rendererSchemeController,
        fileBackedContentStore,
        singleFileContentStore);
    }
}
