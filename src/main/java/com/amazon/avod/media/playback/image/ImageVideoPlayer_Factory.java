/*
 * Supplies ImageVideoPlayer objects through Dagger. get calls the stored provider for a
 * MediaSystemSharedContext on every call and passes it to newInstance, which runs the player's
 * constructor. create is the static way to build this factory around a provider.
 */
package com.amazon.avod.media.playback.image;

import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageVideoPlayer_Factory implements Factory<ImageVideoPlayer> {
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  public ImageVideoPlayer_Factory(
      Provider<MediaSystemSharedContext> sharedContextProvider) {
    this.sharedContextProvider = sharedContextProvider;
  }

  @Override
  public ImageVideoPlayer get() {
    // The shared context is fetched from the provider at call time, not when this factory is
    // built.
    return newInstance(sharedContextProvider.get());
  }

  public static ImageVideoPlayer_Factory create(
      Provider<MediaSystemSharedContext> sharedContextProvider) {
    return new ImageVideoPlayer_Factory(sharedContextProvider);
  }

  public static ImageVideoPlayer newInstance(MediaSystemSharedContext sharedContext) {
    return new ImageVideoPlayer(sharedContext);
  }
}
