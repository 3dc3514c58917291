/*
 * Supplies ImageVideoPresentationFactory objects through Dagger. It keeps four providers, but get
 * resolves only the Context. The player, reporter and diagnostics controller providers are passed
 * on unresolved, so the presentation factory can draw from them once per presentation. create
 * builds this factory, and newInstance calls the injected four-argument constructor.
 */
package com.amazon.avod.media.playback.image;

import android.content.Context;

import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageVideoPresentationFactory_Factory implements Factory<ImageVideoPresentationFactory> {
  private final Provider<ImageVideoPlayer> playerProvider;

  private final Provider<VideoPresentationEventReporter> presentationReporterProvider;

  private final Provider<ImageVideoPlayerDiagnosticsController> diagControllerProvider;

  private final Provider<Context> contextProvider;

  public ImageVideoPresentationFactory_Factory(
      Provider<ImageVideoPlayer> playerProvider,
      Provider<VideoPresentationEventReporter> presentationReporterProvider,
      Provider<ImageVideoPlayerDiagnosticsController> diagControllerProvider,
      Provider<Context> contextProvider) {
    this.playerProvider = playerProvider;
    this.presentationReporterProvider = presentationReporterProvider;
    this.diagControllerProvider = diagControllerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageVideoPresentationFactory get() {
    // Only contextProvider.get() is called here. The other three stay as providers because the
    // presentation factory calls them later, inside newVideoPresentation.
    return newInstance(playerProvider, presentationReporterProvider, diagControllerProvider, contextProvider.get());
  }

  public static ImageVideoPresentationFactory_Factory create(
      Provider<ImageVideoPlayer> playerProvider,
      Provider<VideoPresentationEventReporter> presentationReporterProvider,
      Provider<ImageVideoPlayerDiagnosticsController> diagControllerProvider,
      Provider<Context> contextProvider) {
    return new ImageVideoPresentationFactory_Factory(playerProvider, presentationReporterProvider, diagControllerProvider, contextProvider);
  }

  public static ImageVideoPresentationFactory newInstance(
      Provider<ImageVideoPlayer> playerProvider,
      Provider<VideoPresentationEventReporter> presentationReporterProvider,
      Provider<ImageVideoPlayerDiagnosticsController> diagControllerProvider,
      Context context) {
    // This four-argument constructor takes the session id manager from
    // UserWatchSessionIdManager.getInstance, so this factory offers no way to supply another one.
    return new ImageVideoPresentationFactory(playerProvider, presentationReporterProvider, diagControllerProvider, context);
  }
}
