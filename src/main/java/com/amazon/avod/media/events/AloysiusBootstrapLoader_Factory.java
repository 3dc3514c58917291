/*
 * Dagger factory that builds AloysiusBootstrapLoader from seven providers, one for each parameter
 * of its injected constructor. get() resolves every provider again on each call and passes the
 * results to newInstance, which calls that constructor. The loader it returns therefore uses the
 * process-wide NetworkConnectionManager. create() only wraps the providers, and no loader is built
 * until get() is called.
 */
package com.amazon.avod.media.events;

import com.amazon.avod.media.events.AloysiusBootstrapLoader.AloysiusBootstrapLoaderConfig;
import com.amazon.avod.media.events.clientapi.MediaReportClient;

import dagger.internal.Factory;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

public final class AloysiusBootstrapLoader_Factory implements Factory<AloysiusBootstrapLoader> {
  /**
   * Providers are stored unresolved and are queried only inside get().
   */
  private final Provider<MediaReportClient> mediaReportClientProvider;

  private final Provider<TelemetryBootstrapBridge> bootstrapBridgeProvider;

  private final Provider<MediaEventDispatcher> mediaEventDispatcherProvider;

  private final Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider;

  private final Provider<AloysiusConfig> aloysiusConfigProvider;

  private final Provider<AloysiusBootstrapLoaderConfig> bootstrapLoaderConfigProvider;

  private final Provider<ScheduledExecutorService> executorServiceProvider;

  public AloysiusBootstrapLoader_Factory(
      Provider<MediaReportClient> mediaReportClientProvider,
      Provider<TelemetryBootstrapBridge> bootstrapBridgeProvider,
      Provider<MediaEventDispatcher> mediaEventDispatcherProvider,
      Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider,
      Provider<AloysiusConfig> aloysiusConfigProvider,
      Provider<AloysiusBootstrapLoaderConfig> bootstrapLoaderConfigProvider,
      Provider<ScheduledExecutorService> executorServiceProvider) {
    this.mediaReportClientProvider = mediaReportClientProvider;
    this.bootstrapBridgeProvider = bootstrapBridgeProvider;
    this.mediaEventDispatcherProvider = mediaEventDispatcherProvider;
    this.mediaReportDispatcherServicesProvider = mediaReportDispatcherServicesProvider;
    this.aloysiusConfigProvider = aloysiusConfigProvider;
    this.bootstrapLoaderConfigProvider = bootstrapLoaderConfigProvider;
    this.executorServiceProvider = executorServiceProvider;
  }

  /**
   * The factory keeps no instance of its own, so each call constructs a new loader from freshly
   * resolved dependencies.
   */
  @Override
  public AloysiusBootstrapLoader get() {
    // Arguments must follow newInstance's parameter order, which mirrors the constructor. All
    // seven types differ, so a mismatch here fails to compile.
    return newInstance(
        mediaReportClientProvider.get(),
        bootstrapBridgeProvider.get(),
        mediaEventDispatcherProvider.get(),
        mediaReportDispatcherServicesProvider.get(),
        aloysiusConfigProvider.get(),
        bootstrapLoaderConfigProvider.get(),
        executorServiceProvider.get());
  }

  /**
   * Static entry point used in place of the constructor; it keeps the providers without calling
   * get() on any of them.
   */
  public static AloysiusBootstrapLoader_Factory create(
      Provider<MediaReportClient> mediaReportClientProvider,
      Provider<TelemetryBootstrapBridge> bootstrapBridgeProvider,
      Provider<MediaEventDispatcher> mediaEventDispatcherProvider,
      Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider,
      Provider<AloysiusConfig> aloysiusConfigProvider,
      Provider<AloysiusBootstrapLoaderConfig> bootstrapLoaderConfigProvider,
      Provider<ScheduledExecutorService> executorServiceProvider) {
    return new AloysiusBootstrapLoader_Factory(
        mediaReportClientProvider,
        bootstrapBridgeProvider,
        mediaEventDispatcherProvider,
        mediaReportDispatcherServicesProvider,
        aloysiusConfigProvider,
        bootstrapLoaderConfigProvider,
        executorServiceProvider);
  }

  /**
   * Builds a loader directly from already resolved dependencies, bypassing the providers. Null
   * arguments are rejected by checkNotNull in the constructor.
   */
  public static AloysiusBootstrapLoader newInstance(
      MediaReportClient mediaReportClient,
      TelemetryBootstrapBridge bootstrapBridge,
      MediaEventDispatcher mediaEventDispatcher,
      MediaReportDispatcherServices mediaReportDispatcherServices,
      AloysiusConfig aloysiusConfig,
      AloysiusBootstrapLoaderConfig bootstrapLoaderConfig,
      ScheduledExecutorService executorService) {
    return new AloysiusBootstrapLoader(
        mediaReportClient,
        bootstrapBridge,
        mediaEventDispatcher,
        mediaReportDispatcherServices,
        aloysiusConfig,
        bootstrapLoaderConfig,
        executorService);
  }
}
