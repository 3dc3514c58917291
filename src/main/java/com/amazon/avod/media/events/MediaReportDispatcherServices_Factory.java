/*
 * Supplies MediaReportDispatcherServices instances through Dagger's Factory contract from three
 * providers; each get call pulls a client, a config and a network manager and builds a new
 * instance through newInstance.
 */
package com.amazon.avod.media.events;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.events.clientapi.MediaReportClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaReportDispatcherServices_Factory implements Factory<MediaReportDispatcherServices> {
  private final Provider<MediaReportClient> mediaReportClientProvider;

  private final Provider<MediaReportDispatcherServices.MediaReportDispatcherServicesConfig>
  dispatcherConfigProvider;

  private final Provider<NetworkConnectionManager> networkManagerProvider;

  public MediaReportDispatcherServices_Factory(
      Provider<MediaReportClient> mediaReportClientProvider,
      Provider<MediaReportDispatcherServices.MediaReportDispatcherServicesConfig>
          dispatcherConfigProvider,
      Provider<NetworkConnectionManager> networkManagerProvider) {
    this.mediaReportClientProvider = mediaReportClientProvider;
    this.dispatcherConfigProvider = dispatcherConfigProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public MediaReportDispatcherServices get() {
    return newInstance(
        mediaReportClientProvider.get(), dispatcherConfigProvider.get(), networkManagerProvider.get());
  }

  /**
   * Same as the constructor; the providers are not null-checked here, so a null one fails only
   * when get runs.
   */
  public static MediaReportDispatcherServices_Factory create(
      Provider<MediaReportClient> mediaReportClientProvider,
      Provider<MediaReportDispatcherServices.MediaReportDispatcherServicesConfig>
          dispatcherConfigProvider,
      Provider<NetworkConnectionManager> networkManagerProvider) {
    return new MediaReportDispatcherServices_Factory(
        mediaReportClientProvider, dispatcherConfigProvider, networkManagerProvider);
  }

  public static MediaReportDispatcherServices newInstance(
      MediaReportClient mediaReportClient,
      MediaReportDispatcherServices.MediaReportDispatcherServicesConfig configs,
      NetworkConnectionManager networkManager) {
    // Uses the three-argument constructor, so every instance built here creates its own scheduled
    // thread pool sized by the config's thread count and reads the AloysiusConfig singleton.
    // Calling get twice therefore yields two independent pools and two separate pending-task
    // queues.
    return new MediaReportDispatcherServices(mediaReportClient, configs, networkManager);
  }
}
