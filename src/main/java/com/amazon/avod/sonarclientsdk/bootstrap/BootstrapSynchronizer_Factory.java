/*
 * Builds BootstrapSynchronizer instances for dependency injection. One Provider is held for each
 * of the six constructor arguments, including the network connection manager and the scheduled
 * thread pool. Each get() call asks every provider for a value, in constructor order, and passes
 * them to newInstance, which calls the constructor directly. Whether the executor or other
 * dependencies are shared across synchronizers depends entirely on the providers supplied. The
 * same factory pattern is used for BootstrapController, which itself takes a BootstrapSynchronizer
 * as a dependency.
 */
package com.amazon.avod.sonarclientsdk.bootstrap;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.platform.BootstrapResponseParser;
import com.amazon.pvsonaractionservice.BootstrapResponse;

import dagger.internal.Factory;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

public final class BootstrapSynchronizer_Factory implements Factory<BootstrapSynchronizer> {
  /**
   * Providers are stored as given with no null checks, so a null provider fails only when get()
   * calls it.
   */
  private final Provider<ServiceClient> httpServiceClientProvider;

  private final Provider<PlaybackHttpRequestBuilder<BootstrapResponse>> playbackHttpRequestBuilderProvider;

  private final Provider<HttpRequestBuilder<BootstrapResponse>> httpRequestBuilderProvider;

  private final Provider<BootstrapResponseParser> bootstrapResponseParserProvider;

  private final Provider<NetworkConnectionManager> networkConnectionManagerProvider;

  /**
   * This provider yields the concrete ScheduledThreadPoolExecutor class, because newInstance and
   * the constructor take that type and not a general executor interface.
   */
  private final Provider<ScheduledThreadPoolExecutor> scheduledExecutorServiceProvider;

  public BootstrapSynchronizer_Factory(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<BootstrapResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<BootstrapResponse>> httpRequestBuilderProvider,
      Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
      Provider<NetworkConnectionManager> networkConnectionManagerProvider,
      Provider<ScheduledThreadPoolExecutor> scheduledExecutorServiceProvider) {
    this.httpServiceClientProvider = httpServiceClientProvider;
    this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
    this.httpRequestBuilderProvider = httpRequestBuilderProvider;
    this.bootstrapResponseParserProvider = bootstrapResponseParserProvider;
    this.networkConnectionManagerProvider = networkConnectionManagerProvider;
    this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
  }

  @Override
  public BootstrapSynchronizer get() {
    // Every call queries all six providers, so each synchronizer gets whatever those providers
    // return at that moment.
    return newInstance(httpServiceClientProvider.get(), playbackHttpRequestBuilderProvider.get(), httpRequestBuilderProvider.get(), bootstrapResponseParserProvider.get(), networkConnectionManagerProvider.get(), scheduledExecutorServiceProvider.get());
  }

  /**
   * Static entry point that only wraps the six providers, the same as calling the constructor.
   */
  public static BootstrapSynchronizer_Factory create(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<BootstrapResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<BootstrapResponse>> httpRequestBuilderProvider,
      Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
      Provider<NetworkConnectionManager> networkConnectionManagerProvider,
      Provider<ScheduledThreadPoolExecutor> scheduledExecutorServiceProvider) {
    return new BootstrapSynchronizer_Factory(httpServiceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, bootstrapResponseParserProvider, networkConnectionManagerProvider, scheduledExecutorServiceProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a synchronizer directly, without
   * providers, for example when wiring by hand.
   */
  public static BootstrapSynchronizer newInstance(ServiceClient httpServiceClient,
      PlaybackHttpRequestBuilder<BootstrapResponse> playbackHttpRequestBuilder,
      HttpRequestBuilder<BootstrapResponse> httpRequestBuilder,
      BootstrapResponseParser bootstrapResponseParser,
      NetworkConnectionManager networkConnectionManager,
      ScheduledThreadPoolExecutor scheduledExecutorService) {
    return new BootstrapSynchronizer(httpServiceClient, playbackHttpRequestBuilder, httpRequestBuilder, bootstrapResponseParser, networkConnectionManager, scheduledExecutorService);
  }
}
