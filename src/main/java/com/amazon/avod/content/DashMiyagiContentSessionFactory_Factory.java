/*
 * Dependency-injection factory for DashMiyagiContentSessionFactory. It holds one Provider for each
 * of the nine constructor dependencies. Nothing is resolved until get() is called. Each call to
 * get() asks every provider for a value and builds a brand-new DashMiyagiContentSessionFactory
 * through newInstance. Whether those values are shared or freshly made depends on how each
 * provider is bound.
 */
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
 * dagger.internal.Factory is itself a Provider, so this object can be handed to anything that
 * expects a Provider of the session factory.
 */
public final class DashMiyagiContentSessionFactory_Factory implements Factory<DashMiyagiContentSessionFactory> {
  /**
   * The fields keep providers rather than values, so each dependency is looked up lazily on every
   * get() instead of once at construction.
   */
  private final Provider<NetworkHistoryManager> networkHistoryManagerProvider;

  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<FileSystem> fileSystemProvider;

  private final Provider<MediaProfiler> mediaProfilerProvider;

  private final Provider<SmoothStreamingContentStore> contentStoreProvider;

  private final Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  private final Provider<FileBackedContentStore> fileBackedContentStoreProvider;

  /**
   * The constructor only stores the providers and does no null checks. A null provider fails only
   * later, when get() is called.
   */
  public DashMiyagiContentSessionFactory_Factory(
      Provider<NetworkHistoryManager> networkHistoryManagerProvider,
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<FileSystem> fileSystemProvider,
      Provider<MediaProfiler> mediaProfilerProvider,
      Provider<SmoothStreamingContentStore> contentStoreProvider,
      Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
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

  /**
   * This method does not cache its result. Two calls return two separate session factories, each
   * with its own parser and heuristics-provider objects.
   */
  @Override
  public DashMiyagiContentSessionFactory get() {
    // The arguments are passed by position and must follow the constructor's parameter order. The
    // value from libraryLoaderProvider becomes the nativeLibraryLoader parameter.
    return newInstance(networkHistoryManagerProvider.get(), sharedContextProvider.get(), downloadServiceProvider.get(), fileSystemProvider.get(), mediaProfilerProvider.get(), contentStoreProvider.get(), libraryLoaderProvider.get(), rendererSchemeControllerProvider.get(), fileBackedContentStoreProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor. Code that builds this factory uses
   * it.
   */
  public static DashMiyagiContentSessionFactory_Factory create(Provider<NetworkHistoryManager> networkHistoryManagerProvider, Provider<MediaSystemSharedContext> sharedContextProvider, Provider<DownloadService> downloadServiceProvider, Provider<FileSystem> fileSystemProvider, Provider<MediaProfiler> mediaProfilerProvider, Provider<SmoothStreamingContentStore> contentStoreProvider, Provider<PlaybackNativeLibrariesLoader> libraryLoaderProvider, Provider<RendererSchemeController> rendererSchemeControllerProvider, Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
    return new DashMiyagiContentSessionFactory_Factory(networkHistoryManagerProvider, sharedContextProvider, downloadServiceProvider, fileSystemProvider, mediaProfilerProvider, contentStoreProvider, libraryLoaderProvider, rendererSchemeControllerProvider, fileBackedContentStoreProvider);
  }

  /**
   * Builds the session factory directly from values that are already resolved, bypassing the
   * providers. get() uses it, and it can also be called on its own when the dependencies are
   * already at hand.
   */
  public static DashMiyagiContentSessionFactory newInstance(NetworkHistoryManager networkHistoryManager, MediaSystemSharedContext sharedContext, DownloadService downloadService, FileSystem fileSystem, MediaProfiler mediaProfiler, SmoothStreamingContentStore contentStore, PlaybackNativeLibrariesLoader nativeLibraryLoader, RendererSchemeController rendererSchemeController, FileBackedContentStore fileBackedContentStore) {
    return new DashMiyagiContentSessionFactory(networkHistoryManager, sharedContext, downloadService, fileSystem, mediaProfiler, contentStore, nativeLibraryLoader, rendererSchemeController, fileBackedContentStore);
  }
}
