/*
 * Builds a BootstrapSynchronizer for Dagger by resolving six dependencies from their providers and
 * passing them, with the held module, to the module's provideBootstrapSynchronizer method.
 * create() and the constructor only store the module and the providers, and no dependency is
 * resolved until get() runs. Each get() call resolves every provider again and calls the module
 * again, so this class keeps no instance of its own. The static helper lets callers that already
 * hold the dependencies skip the providers.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapSynchronizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideBootstrapSynchronizerFactory implements Factory<BootstrapSynchronizer> {
  private final SonarModule_Dagger module;

  private final Provider<ServiceClient> serviceClientProvider;

  private final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider;

  private final Provider<HttpRequestBuilder> httpRequestBuilderProvider;

  private final Provider<BootstrapResponseParser> bootstrapResponseParserProvider;

  private final Provider<NetworkConnectionManager> networkConnectionManagerProvider;

  private final Provider<ScheduledThreadPoolExecutor> scheduledExecutorServiceProvider;

  /**
   * Stores the providers without calling them, so dependencies are fetched only when get() runs.
   */
  public SonarModule_Dagger_ProvideBootstrapSynchronizerFactory(SonarModule_Dagger module,
      Provider<ServiceClient> serviceClientProvider,
      Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder> httpRequestBuilderProvider,
      Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
      Provider<NetworkConnectionManager> networkConnectionManagerProvider,
      Provider<ScheduledThreadPoolExecutor> scheduledExecutorServiceProvider) {
    this.module = module;
    this.serviceClientProvider = serviceClientProvider;
    this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
    this.httpRequestBuilderProvider = httpRequestBuilderProvider;
    this.bootstrapResponseParserProvider = bootstrapResponseParserProvider;
    this.networkConnectionManagerProvider = networkConnectionManagerProvider;
    this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
  }

  @Override
  public BootstrapSynchronizer get() {
    // Java evaluates arguments left to right, so the six providers are called in declaration
    // order, from the service client to the executor, before the module method runs. If any
    // provider throws, the module is never called.
    return provideBootstrapSynchronizer(module, serviceClientProvider.get(), playbackHttpRequestBuilderProvider.get(), httpRequestBuilderProvider.get(), bootstrapResponseParserProvider.get(), networkConnectionManagerProvider.get(), scheduledExecutorServiceProvider.get());
  }

  /**
   * Static entry point with the same effect as the constructor, taking the same seven arguments in
   * the same order.
   */
  public static SonarModule_Dagger_ProvideBootstrapSynchronizerFactory create(
      SonarModule_Dagger module, Provider<ServiceClient> serviceClientProvider,
      Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder> httpRequestBuilderProvider,
      Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
      Provider<NetworkConnectionManager> networkConnectionManagerProvider,
      Provider<ScheduledThreadPoolExecutor> scheduledExecutorServiceProvider) {
    return new SonarModule_Dagger_ProvideBootstrapSynchronizerFactory(module, serviceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, bootstrapResponseParserProvider, networkConnectionManagerProvider, scheduledExecutorServiceProvider);
  }

  /**
   * Callable without a factory instance. The caller must supply each dependency, and the module is
   * the receiver of the call.
   */
  public static BootstrapSynchronizer provideBootstrapSynchronizer(SonarModule_Dagger instance,
      ServiceClient serviceClient, PlaybackHttpRequestBuilder playbackHttpRequestBuilder,
      HttpRequestBuilder httpRequestBuilder, BootstrapResponseParser bootstrapResponseParser,
      NetworkConnectionManager networkConnectionManager,
      ScheduledThreadPoolExecutor scheduledExecutorService) {
    // Rejects a null return from the module with NullPointerException, so a BootstrapSynchronizer
    // that reaches callers is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideBootstrapSynchronizer(serviceClient, playbackHttpRequestBuilder, httpRequestBuilder, bootstrapResponseParser, networkConnectionManager, scheduledExecutorService));
  }
}
