/*
 * Dagger Factory that builds a new DefaultHeuristicsConfigurationSynchronizer from the
 * EventReporterFactory its provider supplies. The static helpers build the factory, or the
 * synchronizer directly.
 */
package com.amazon.avod.media.service.playbackoptimizationservice;

import com.amazon.avod.media.playback.reporting.EventReporterFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultHeuristicsConfigurationSynchronizer_Factory implements Factory<DefaultHeuristicsConfigurationSynchronizer> {
  private final Provider<EventReporterFactory> eventReporterFactoryProvider;

  public DefaultHeuristicsConfigurationSynchronizer_Factory(
      Provider<EventReporterFactory> eventReporterFactoryProvider) {
    this.eventReporterFactoryProvider = eventReporterFactoryProvider;
  }

  @Override
  public DefaultHeuristicsConfigurationSynchronizer get() {
    // Fetches a reporter factory from the provider on every call, so each call constructs a
    // separate synchronizer.
    return newInstance(eventReporterFactoryProvider.get());
  }

  public static DefaultHeuristicsConfigurationSynchronizer_Factory create(
      Provider<EventReporterFactory> eventReporterFactoryProvider) {
    return new DefaultHeuristicsConfigurationSynchronizer_Factory(eventReporterFactoryProvider);
  }

  public static DefaultHeuristicsConfigurationSynchronizer newInstance(
      EventReporterFactory eventReporterFactory) {
    return new DefaultHeuristicsConfigurationSynchronizer(eventReporterFactory);
  }
}
