/*
 * Supplies an EventReporterFactory to the Dagger graph: get() pulls a QosEventReporterFactory from
 * its provider and passes it, with the stored QoSModule_Dagger instance, to the module's
 * provideEventReporterFactory. The static create and provideEventReporterFactory methods let
 * wiring code build this factory or run the provision without an instance.
 * checkNotNullFromProvides turns a null result from the module into an immediate
 * NullPointerException.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class QoSModule_Dagger_ProvideEventReporterFactoryFactory implements Factory<EventReporterFactory> {
  private final QoSModule_Dagger module;

  private final Provider<QosEventReporterFactory> reporterFactoryProvider;

  public QoSModule_Dagger_ProvideEventReporterFactoryFactory(
      QoSModule_Dagger module,
      Provider<QosEventReporterFactory> reporterFactoryProvider) {
    this.module = module;
    this.reporterFactoryProvider = reporterFactoryProvider;
  }

  @Override
  public EventReporterFactory get() {
    // The provider is queried on every call, so whether instances are reused depends on the
    // provider's own scoping.
    return provideEventReporterFactory(module, reporterFactoryProvider.get());
  }

  public static QoSModule_Dagger_ProvideEventReporterFactoryFactory create(
      QoSModule_Dagger module,
      Provider<QosEventReporterFactory> reporterFactoryProvider) {
    return new QoSModule_Dagger_ProvideEventReporterFactoryFactory(module, reporterFactoryProvider);
  }

  public static EventReporterFactory provideEventReporterFactory(
      QoSModule_Dagger instance,
      QosEventReporterFactory reporterFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventReporterFactory(reporterFactory));
  }
}
