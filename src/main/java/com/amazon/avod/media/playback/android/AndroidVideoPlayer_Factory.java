/*
 * Dagger factory for AndroidVideoPlayer that keeps providers for the shared context and QOS
 * service and builds a new player from them on each get.
 */
package com.amazon.avod.media.playback.android;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.QOSCommunicationService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class AndroidVideoPlayer_Factory implements Factory<AndroidVideoPlayer> {
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  public AndroidVideoPlayer_Factory(Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.sharedContextProvider = sharedContextProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  @Override
  public AndroidVideoPlayer get() {
    // Both providers are resolved at call time, not at construction, so each player gets whatever
    // they supply at that moment.
    return newInstance(sharedContextProvider.get(), qosCommunicationServiceProvider.get());
  }

  /**
   * Returns a new factory on every call; no instance is shared.
   */
  public static AndroidVideoPlayer_Factory create(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new AndroidVideoPlayer_Factory(sharedContextProvider, qosCommunicationServiceProvider);
  }

  /**
   * Skips the providers for callers that already hold both dependencies.
   */
  public static AndroidVideoPlayer newInstance(MediaSystemSharedContext sharedContext,
      QOSCommunicationService qosCommunicationService) {
    return new AndroidVideoPlayer(sharedContext, qosCommunicationService);
  }
}
