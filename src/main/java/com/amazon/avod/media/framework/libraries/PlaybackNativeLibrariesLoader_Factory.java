/*
 * Supplies PlaybackNativeLibrariesLoader instances for dependency injection: get asks the held
 * provider for a MediaSystemSharedContext and hands it to newInstance, so each get call builds a
 * new loader.
 */
package com.amazon.avod.media.framework.libraries;

import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackNativeLibrariesLoader_Factory implements Factory<PlaybackNativeLibrariesLoader> {
  private final Provider<MediaSystemSharedContext> contextProvider;

  public PlaybackNativeLibrariesLoader_Factory(Provider<MediaSystemSharedContext> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlaybackNativeLibrariesLoader get() {
    // The context is fetched when get runs, not when the factory is built, so the provider is
    // asked once per get.
    return newInstance(contextProvider.get());
  }

  public static PlaybackNativeLibrariesLoader_Factory create(
      Provider<MediaSystemSharedContext> contextProvider) {
    return new PlaybackNativeLibrariesLoader_Factory(contextProvider);
  }

  public static PlaybackNativeLibrariesLoader newInstance(MediaSystemSharedContext context) {
    return new PlaybackNativeLibrariesLoader(context);
  }
}
