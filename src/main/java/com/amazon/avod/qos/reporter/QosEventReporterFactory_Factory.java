/*
 * Supplies QosEventReporterFactory instances to Dagger from two providers, one for the shared
 * media context and one for battery information. get resolves both providers on every call and
 * constructs a new factory each time, without caching. create wraps the providers, and newInstance
 * builds the factory directly from already-resolved values.
 */
package com.amazon.avod.qos.reporter;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.playback.capability.BatteryInfoProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QosEventReporterFactory_Factory implements Factory<QosEventReporterFactory> {
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<BatteryInfoProvider> batteryInfoProvider;

  public QosEventReporterFactory_Factory(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<BatteryInfoProvider> batteryInfoProvider) {
    this.sharedContextProvider = sharedContextProvider;
    this.batteryInfoProvider = batteryInfoProvider;
  }

  @Override
  public QosEventReporterFactory get() {
    // Both providers are asked for a value on every call, so each call yields a distinct factory
    // instance.
    return newInstance(sharedContextProvider.get(), batteryInfoProvider.get());
  }

  public static QosEventReporterFactory_Factory create(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<BatteryInfoProvider> batteryInfoProvider) {
    return new QosEventReporterFactory_Factory(sharedContextProvider, batteryInfoProvider);
  }

  public static QosEventReporterFactory newInstance(
      MediaSystemSharedContext context, BatteryInfoProvider provider) {
    return new QosEventReporterFactory(context, provider);
  }
}
