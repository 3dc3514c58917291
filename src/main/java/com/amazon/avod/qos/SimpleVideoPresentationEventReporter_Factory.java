/*
 * Builds a SimpleVideoPresentationEventReporter for the Dagger graph. get() takes a
 * QosEventReporterFactory from its provider and passes it to the @Inject constructor; create
 * builds this factory, and newInstance constructs the reporter directly from a given factory.
 */
package com.amazon.avod.qos;

import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimpleVideoPresentationEventReporter_Factory implements Factory<SimpleVideoPresentationEventReporter> {
  private final Provider<QosEventReporterFactory> reporterFactoryProvider;

  public SimpleVideoPresentationEventReporter_Factory(
      Provider<QosEventReporterFactory> reporterFactoryProvider) {
    this.reporterFactoryProvider = reporterFactoryProvider;
  }

  @Override
  public SimpleVideoPresentationEventReporter get() {
    // Each call constructs a new reporter.
    return newInstance(reporterFactoryProvider.get());
  }

  public static SimpleVideoPresentationEventReporter_Factory create(
      Provider<QosEventReporterFactory> reporterFactoryProvider) {
    return new SimpleVideoPresentationEventReporter_Factory(reporterFactoryProvider);
  }

  public static SimpleVideoPresentationEventReporter newInstance(
      QosEventReporterFactory reporterFactory) {
    return new SimpleVideoPresentationEventReporter(reporterFactory);
  }
}
