/*
 * Supplies VideoPresentationEventReporter by fetching a SimpleVideoPresentationEventReporter from
 * its provider and passing it through the module method, which returns it unchanged as the
 * interface type.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.qos.SimpleVideoPresentationEventReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdaptiveStreamingModule_Dagger_ProvideVideoPresentationEventReporterFactory implements Factory<VideoPresentationEventReporter> {
  private final AdaptiveStreamingModule_Dagger module;

  /**
   * Read only inside get(), so the reporter is obtained lazily, once per request.
   */
  private final Provider<SimpleVideoPresentationEventReporter> reporterProvider;

  public AdaptiveStreamingModule_Dagger_ProvideVideoPresentationEventReporterFactory(
      AdaptiveStreamingModule_Dagger module,
      Provider<SimpleVideoPresentationEventReporter> reporterProvider) {
    this.module = module;
    this.reporterProvider = reporterProvider;
  }

  @Override
  public VideoPresentationEventReporter get() {
    // Because this binding is unscoped, every injection runs this path and asks the provider
    // again.
    return provideVideoPresentationEventReporter(module, reporterProvider.get());
  }

  public static AdaptiveStreamingModule_Dagger_ProvideVideoPresentationEventReporterFactory create(
      AdaptiveStreamingModule_Dagger module,
      Provider<SimpleVideoPresentationEventReporter> reporterProvider) {
    return new AdaptiveStreamingModule_Dagger_ProvideVideoPresentationEventReporterFactory(module, reporterProvider);
  }

  public static VideoPresentationEventReporter provideVideoPresentationEventReporter(
      AdaptiveStreamingModule_Dagger instance,
      SimpleVideoPresentationEventReporter reporter) {
    // The static form serves callers that already hold a reporter; a null return throws.
    return Preconditions.checkNotNullFromProvides(instance.provideVideoPresentationEventReporter(reporter));
  }
}
