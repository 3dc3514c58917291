/*
 * Creates SmoothStreamingVideoPresentationEventReporter instances for the Dagger graph. It holds
 * providers for the reporter factory, the shared media context and the media event queue. get()
 * pulls one value from each and passes them to the @Inject constructor, which builds fresh
 * content, license and playback listeners and a PMET reporter each time. create wraps three
 * providers in this factory, and newInstance runs the constructor with given values.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmoothStreamingVideoPresentationEventReporter_Factory implements Factory<SmoothStreamingVideoPresentationEventReporter> {
  private final Provider<QosEventReporterFactory> reporterFactoryProvider;

  private final Provider<MediaSystemSharedContext> contextProvider;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  public SmoothStreamingVideoPresentationEventReporter_Factory(
      Provider<QosEventReporterFactory> reporterFactoryProvider,
      Provider<MediaSystemSharedContext> contextProvider,
      Provider<MediaEventQueue> mediaEventQueueProvider) {
    this.reporterFactoryProvider = reporterFactoryProvider;
    this.contextProvider = contextProvider;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
  }

  @Override
  public SmoothStreamingVideoPresentationEventReporter get() {
    // Providers are read in constructor-parameter order on every call, so each get() returns a new
    // reporter with its own listeners.
    return newInstance(reporterFactoryProvider.get(), contextProvider.get(), mediaEventQueueProvider.get());
  }

  public static SmoothStreamingVideoPresentationEventReporter_Factory create(
      Provider<QosEventReporterFactory> reporterFactoryProvider,
      Provider<MediaSystemSharedContext> contextProvider,
      Provider<MediaEventQueue> mediaEventQueueProvider) {
    return new SmoothStreamingVideoPresentationEventReporter_Factory(reporterFactoryProvider, contextProvider, mediaEventQueueProvider);
  }

  public static SmoothStreamingVideoPresentationEventReporter newInstance(
      QosEventReporterFactory reporterFactory, MediaSystemSharedContext mediaSystemSharedContext,
      MediaEventQueue mediaEventQueue) {
    return new SmoothStreamingVideoPresentationEventReporter(reporterFactory, mediaSystemSharedContext, mediaEventQueue);
  }
}
