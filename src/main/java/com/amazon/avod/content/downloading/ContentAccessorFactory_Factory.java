/*
 * Adapts ContentAccessorFactory to the dagger Factory contract by holding one javax.inject
 * Provider per injected constructor argument. create only wraps the providers and calls none of
 * them. Each get() pulls a value from every provider and passes them to newInstance, which calls
 * the public constructor. Nothing is cached, so every get() yields a new ContentAccessorFactory
 * with its own DownloadTaskFactory and BitrateSelectorFactory, and any provider side effects
 * repeat on each call.
 */
package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.playback.capability.DeviceCapability;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ContentAccessorFactory_Factory implements Factory<ContentAccessorFactory> {
  /**
   * There are thirteen providers, matching the injected constructor's parameters one to one; every
   * one except heuristicsPlaybackConfigProvider must yield a non-null value.
   */
  private final Provider<ContentManagementEventBus> eventBusProvider;

  private final Provider<DefaultQualityConfiguration> defaultConfigurationProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<ExecutorService> executorProvider;

  private final Provider<FileSystem> fileSystemProvider;

  private final Provider<Mp4FragmentParser> parserProvider;

  private final Provider<SmoothStreamingContentStore> contentStoreProvider;

  private final Provider<NetworkHistoryManager> networkHistoryManagerProvider;

  private final Provider<DeviceCapability> deviceCapabilityProvider;

  private final Provider<ContentSessionConfiguration> sessionConfigurationProvider;

  private final Provider<SmoothStreamingHeuristicConfig> heuristicConfigProvider;

  private final Provider<SurgingResourcePool<GrowableBuffer>> bufferPoolProvider;

  /**
   * The only provider that may yield null, because the constructor marks that parameter nullable
   * and hands it only to the BitrateSelectorFactory.
   */
  private final Provider<HeuristicsPlaybackConfig> heuristicsPlaybackConfigProvider;

  /**
   * Stores the providers without calling them or checking them for null, so a null provider
   * surfaces only when get() dereferences it.
   */
  public ContentAccessorFactory_Factory(Provider<ContentManagementEventBus> eventBusProvider,
      Provider<DefaultQualityConfiguration> defaultConfigurationProvider,
      Provider<DownloadService> downloadServiceProvider, Provider<ExecutorService> executorProvider,
      Provider<FileSystem> fileSystemProvider, Provider<Mp4FragmentParser> parserProvider,
      Provider<SmoothStreamingContentStore> contentStoreProvider,
      Provider<NetworkHistoryManager> networkHistoryManagerProvider,
      Provider<DeviceCapability> deviceCapabilityProvider,
      Provider<ContentSessionConfiguration> sessionConfigurationProvider,
      Provider<SmoothStreamingHeuristicConfig> heuristicConfigProvider,
      Provider<SurgingResourcePool<GrowableBuffer>> bufferPoolProvider,
      Provider<HeuristicsPlaybackConfig> heuristicsPlaybackConfigProvider) {
    this.eventBusProvider = eventBusProvider;
    this.defaultConfigurationProvider = defaultConfigurationProvider;
    this.downloadServiceProvider = downloadServiceProvider;
    this.executorProvider = executorProvider;
    this.fileSystemProvider = fileSystemProvider;
    this.parserProvider = parserProvider;
    this.contentStoreProvider = contentStoreProvider;
    this.networkHistoryManagerProvider = networkHistoryManagerProvider;
    this.deviceCapabilityProvider = deviceCapabilityProvider;
    this.sessionConfigurationProvider = sessionConfigurationProvider;
    this.heuristicConfigProvider = heuristicConfigProvider;
    this.bufferPoolProvider = bufferPoolProvider;
    this.heuristicsPlaybackConfigProvider = heuristicsPlaybackConfigProvider;
  }

  @Override
  public ContentAccessorFactory get() {
    // Provider calls run left to right in argument order before any constructor runs, so if one
    // throws, the later providers are never called. A null value from a required provider makes
    // ContentAccessorFactory construction throw.
    return newInstance(eventBusProvider.get(), defaultConfigurationProvider.get(), downloadServiceProvider.get(), executorProvider.get(), fileSystemProvider.get(), parserProvider.get(), contentStoreProvider.get(), networkHistoryManagerProvider.get(), deviceCapabilityProvider.get(), sessionConfigurationProvider.get(), heuristicConfigProvider.get(), bufferPoolProvider.get(), heuristicsPlaybackConfigProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; each call makes a new wrapper over the given
   * providers.
   */
  public static ContentAccessorFactory_Factory create(
      Provider<ContentManagementEventBus> eventBusProvider,
      Provider<DefaultQualityConfiguration> defaultConfigurationProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<ExecutorService> executorProvider, Provider<FileSystem> fileSystemProvider,
      Provider<Mp4FragmentParser> parserProvider,
      Provider<SmoothStreamingContentStore> contentStoreProvider,
      Provider<NetworkHistoryManager> networkHistoryManagerProvider,
      Provider<DeviceCapability> deviceCapabilityProvider,
      Provider<ContentSessionConfiguration> sessionConfigurationProvider,
      Provider<SmoothStreamingHeuristicConfig> heuristicConfigProvider,
      Provider<SurgingResourcePool<GrowableBuffer>> bufferPoolProvider,
      Provider<HeuristicsPlaybackConfig> heuristicsPlaybackConfigProvider) {
    return new ContentAccessorFactory_Factory(eventBusProvider, defaultConfigurationProvider, downloadServiceProvider, executorProvider, fileSystemProvider, parserProvider, contentStoreProvider, networkHistoryManagerProvider, deviceCapabilityProvider, sessionConfigurationProvider, heuristicConfigProvider, bufferPoolProvider, heuristicsPlaybackConfigProvider);
  }

  /**
   * Builds a factory directly from resolved values without any provider. get() routes through
   * here, so both paths end in the same public constructor.
   */
  public static ContentAccessorFactory newInstance(final ContentManagementEventBus eventBus,
      final DefaultQualityConfiguration defaultConfiguration,
      final DownloadService downloadService, final ExecutorService executor,
      final FileSystem fileSystem, final Mp4FragmentParser parser,
      final SmoothStreamingContentStore contentStore,
      final NetworkHistoryManager networkHistoryManager, final DeviceCapability deviceCapability,
      final ContentSessionConfiguration sessionConfiguration,
      final SmoothStreamingHeuristicConfig heuristicConfig,
      final SurgingResourcePool<GrowableBuffer> bufferPool,
      final HeuristicsPlaybackConfig heuristicsPlaybackConfig) {
    return new ContentAccessorFactory(eventBus, defaultConfiguration, downloadService, executor, fileSystem, parser, contentStore, networkHistoryManager, deviceCapability, sessionConfiguration, heuristicConfig, bufferPool, heuristicsPlaybackConfig);
  }
}
