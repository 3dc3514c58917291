/*
 * Creates AloysiusPlayerReporter for Dagger through the reporter's three-argument injected
 * constructor, taking the queue, context and renderer controller from providers.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AloysiusPlayerReporter_Factory implements Factory<AloysiusPlayerReporter> {
  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<Context> contextProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  public AloysiusPlayerReporter_Factory(Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.contextProvider = contextProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
  }

  @Override
  public AloysiusPlayerReporter get() {
    // Each call asks every provider again and builds a new reporter; this factory keeps no
    // instance.
    return newInstance(mediaEventQueueProvider.get(), contextProvider.get(), rendererSchemeControllerProvider.get());
  }

  public static AloysiusPlayerReporter_Factory create(
      Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    return new AloysiusPlayerReporter_Factory(mediaEventQueueProvider, contextProvider, rendererSchemeControllerProvider);
  }

  /**
   * Builds a reporter without an event transport, so its initialize registers no handler.
   */
  public static AloysiusPlayerReporter newInstance(MediaEventQueue mediaEventQueue, Context context,
      RendererSchemeController rendererSchemeController) {
    return new AloysiusPlayerReporter(mediaEventQueue, context, rendererSchemeController);
  }
}
