/*
 * Dagger factory for AndroidVideoPresentationFactory that holds five providers and builds a new
 * presentation factory on each get. Only the shared context is resolved here; the player,
 * reporter, diagnostics controller and QOS service providers are passed through as providers.
 */
package com.amazon.avod.media.playback.android;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class AndroidVideoPresentationFactory_Factory implements Factory<AndroidVideoPresentationFactory> {
  /**
   * Supplies AndroidVideoPlayer instances; the presentation factory calls it once per presentation
   * whose mime type it supports.
   */
  private final Provider<AndroidVideoPlayer> viewProvider;

  private final Provider<VideoPresentationEventReporter> presentationReporterProvider;

  /**
   * Passed on unresolved so each presentation gets its own diagnostics controller holding its own
   * specification.
   */
  private final Provider<AndroidVideoPlayerDiagnosticsController> diagControllerProvider;

  private final Provider<MediaSystemSharedContext> contextProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  public AndroidVideoPresentationFactory_Factory(Provider<AndroidVideoPlayer> viewProvider,
      Provider<VideoPresentationEventReporter> presentationReporterProvider,
      Provider<AndroidVideoPlayerDiagnosticsController> diagControllerProvider,
      Provider<MediaSystemSharedContext> contextProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.viewProvider = viewProvider;
    this.presentationReporterProvider = presentationReporterProvider;
    this.diagControllerProvider = diagControllerProvider;
    this.contextProvider = contextProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  @Override
  public AndroidVideoPresentationFactory get() {
    // Resolving only the context here gives one context per presentation factory, while players,
    // reporters and controllers are fetched later, once per presentation.
    return newInstance(viewProvider, presentationReporterProvider, diagControllerProvider, contextProvider.get(), qosCommunicationServiceProvider);
  }

  /**
   * Returns a new factory on every call.
   */
  public static AndroidVideoPresentationFactory_Factory create(
      Provider<AndroidVideoPlayer> viewProvider,
      Provider<VideoPresentationEventReporter> presentationReporterProvider,
      Provider<AndroidVideoPlayerDiagnosticsController> diagControllerProvider,
      Provider<MediaSystemSharedContext> contextProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new AndroidVideoPresentationFactory_Factory(viewProvider, presentationReporterProvider, diagControllerProvider, contextProvider, qosCommunicationServiceProvider);
  }

  public static AndroidVideoPresentationFactory newInstance(
      Provider<AndroidVideoPlayer> viewProvider,
      Provider<VideoPresentationEventReporter> presentationReporterProvider,
      Provider<AndroidVideoPlayerDiagnosticsController> diagControllerProvider,
      MediaSystemSharedContext context,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    // The five-argument constructor fills in the shared UserWatchSessionIdManager instance and
    // rejects any null argument with a NullPointerException.
    return new AndroidVideoPresentationFactory(viewProvider, presentationReporterProvider, diagControllerProvider, context, qosCommunicationServiceProvider);
  }
}
