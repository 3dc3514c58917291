/*
 * Dependency-injection factory that builds a BoltMediaReportClient from four providers. get asks
 * each provider for a value on every call and passes the values to newInstance, so every get
 * yields a new client with its own config cache. create only wraps the providers, and newInstance
 * calls the constructor directly.
 */
package com.amazon.avod.media.events.clientapi;

import com.amazon.avod.http.ServiceClient;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BoltMediaReportClient_Factory implements Factory<BoltMediaReportClient> {
  private final Provider<BoltMediaReportClient.PlaybackHttpRequestBuilderFactory> requestFactoryProvider;

  private final Provider<JsonFactory> jsonFactoryProvider;

  private final Provider<ServiceClient> serviceClientProvider;

  private final Provider<BoltMediaReportClient.MediaReportClientConfig> clientConfigProvider;

  public BoltMediaReportClient_Factory(
      Provider<BoltMediaReportClient.PlaybackHttpRequestBuilderFactory> requestFactoryProvider, 
      Provider<JsonFactory> jsonFactoryProvider, 
      Provider<ServiceClient> serviceClientProvider, 
      Provider<BoltMediaReportClient.MediaReportClientConfig> clientConfigProvider) {  
    this.requestFactoryProvider = requestFactoryProvider;
    this.jsonFactoryProvider = jsonFactoryProvider;
    this.serviceClientProvider = serviceClientProvider;
    this.clientConfigProvider = clientConfigProvider;
  }

  @Override
  public BoltMediaReportClient get() {  
    // Providers are read in constructor-argument order; whether each one returns a shared or a new
    // object depends on its binding.
    return newInstance(requestFactoryProvider.get(), jsonFactoryProvider.get(), serviceClientProvider.get(), clientConfigProvider.get());
  }

  public static BoltMediaReportClient_Factory create(
      Provider<BoltMediaReportClient.PlaybackHttpRequestBuilderFactory> requestFactoryProvider, 
      Provider<JsonFactory> jsonFactoryProvider, 
      Provider<ServiceClient> serviceClientProvider, 
      Provider<BoltMediaReportClient.MediaReportClientConfig> clientConfigProvider) {  
    return new BoltMediaReportClient_Factory(requestFactoryProvider, jsonFactoryProvider, serviceClientProvider, clientConfigProvider);
  }

  public static BoltMediaReportClient newInstance(
      BoltMediaReportClient.PlaybackHttpRequestBuilderFactory requestFactory, 
      JsonFactory jsonFactory, 
      ServiceClient serviceClient, 
      BoltMediaReportClient.MediaReportClientConfig clientConfig) {  
    // A null argument is rejected by the constructor's checkNotNull calls with a
    // NullPointerException.
    return new BoltMediaReportClient(requestFactory, jsonFactory, serviceClient, clientConfig);
  }
}
