/*
 * Supplies MediaEventDispatcher instances through Dagger's Factory contract. The constructor or
 * create stores six providers, and each get call pulls one value from every provider and passes
 * them to newInstance, which calls the MediaEventDispatcher constructor. Nothing is cached here,
 * so every get builds a new dispatcher; whether the dependencies it receives are shared depends on
 * what each provider returns. newInstance can also be called directly with ready-made
 * dependencies, skipping the providers.
 */
package com.amazon.avod.media.events;

import com.amazon.avod.media.events.dao.MediaReportDAO;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * Holds only the providers and never a built dispatcher, so the factory itself can be kept and
 * reused for any number of builds.
 */
public final class MediaEventDispatcher_Factory implements Factory<MediaEventDispatcher> {
  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<MediaReportDAO> mediaReportDAOProvider;

  private final Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider;

  private final Provider<ScheduledExecutorService>
  scheduledExecutorServiceProvider;

  private final Provider<QosEventReporterFactory> reporterFactoryProvider;

  private final Provider<BatchDispatcherListener> batchDispatcherListenerProvider;

  public MediaEventDispatcher_Factory(
      Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<MediaReportDAO> mediaReportDAOProvider,
      Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider,
      Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
      Provider<QosEventReporterFactory> reporterFactoryProvider,
      Provider<BatchDispatcherListener> batchDispatcherListenerProvider) {
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.mediaReportDAOProvider = mediaReportDAOProvider;
    this.mediaReportDispatcherServicesProvider = mediaReportDispatcherServicesProvider;
    this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
    this.reporterFactoryProvider = reporterFactoryProvider;
    this.batchDispatcherListenerProvider = batchDispatcherListenerProvider;
  }

  @Override
  public MediaEventDispatcher get() {
    // The providers are queried in constructor-argument order on every call, so a provider that
    // throws stops the build before any dispatcher is created.
    return newInstance(
        mediaEventQueueProvider.get(), mediaReportDAOProvider.get(), mediaReportDispatcherServicesProvider.get(), scheduledExecutorServiceProvider.get(), reporterFactoryProvider.get(), batchDispatcherListenerProvider.get());
  }

  /**
   * Equivalent to calling the constructor; the providers are not null-checked here, so a null one
   * only fails later, when get runs.
   */
  public static MediaEventDispatcher_Factory create(
      Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<MediaReportDAO> mediaReportDAOProvider,
      Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider,
      Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
      Provider<QosEventReporterFactory> reporterFactoryProvider,
      Provider<BatchDispatcherListener> batchDispatcherListenerProvider) {
    return new MediaEventDispatcher_Factory(mediaEventQueueProvider, mediaReportDAOProvider, mediaReportDispatcherServicesProvider, scheduledExecutorServiceProvider, reporterFactoryProvider, batchDispatcherListenerProvider);
  }

  /**
   * Argument order must match the MediaEventDispatcher constructor, because the values are passed
   * through positionally.
   */
  public static MediaEventDispatcher newInstance(
      MediaEventQueue mediaEventQueue, MediaReportDAO mediaReportDAO,
      MediaReportDispatcherServices mediaReportDispatcherServices,
      ScheduledExecutorService scheduledExecutorService,
      QosEventReporterFactory reporterFactory,
      BatchDispatcherListener batchDispatcherListener) {
    return new MediaEventDispatcher(mediaEventQueue, mediaReportDAO, mediaReportDispatcherServices, scheduledExecutorService, reporterFactory, batchDispatcherListener);
  }
}
