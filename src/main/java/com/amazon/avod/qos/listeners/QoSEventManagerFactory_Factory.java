/*
 * Supplies QoSEventManagerFactory instances to Dagger. It holds the two providers, and each get()
 * call takes a context and a reporter factory from them and builds a new factory. create() wraps
 * the providers for use by a component, while newInstance() builds directly from ready values
 * without any providers.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QoSEventManagerFactory_Factory implements Factory<QoSEventManagerFactory> {
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<QosEventReporterFactory> qosEventReporterFactoryProvider;

  public QoSEventManagerFactory_Factory(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<QosEventReporterFactory> qosEventReporterFactoryProvider) {
    this.sharedContextProvider = sharedContextProvider;
    this.qosEventReporterFactoryProvider = qosEventReporterFactoryProvider;
  }

  @Override
  public QoSEventManagerFactory get() {
    // Both providers are queried on every call, so any reuse of instances depends on the providers
    // or the component scope, not on this class.
    return newInstance(
        sharedContextProvider.get(), qosEventReporterFactoryProvider.get());
  }

  public static QoSEventManagerFactory_Factory create(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<QosEventReporterFactory> qosEventReporterFactoryProvider) {
    return new QoSEventManagerFactory_Factory(sharedContextProvider, qosEventReporterFactoryProvider);
  }

  public static QoSEventManagerFactory newInstance(
      MediaSystemSharedContext sharedContext, QosEventReporterFactory qosEventReporterFactory) {
    return new QoSEventManagerFactory(sharedContext, qosEventReporterFactory);
  }
}
