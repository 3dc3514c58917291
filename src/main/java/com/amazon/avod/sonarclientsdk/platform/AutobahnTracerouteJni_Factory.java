/*
 * Supplies AutobahnTracerouteJni objects for dependency injection. On every get call it takes a
 * native libraries loader from the provider and passes it to the constructor, which rejects a null
 * loader. create wraps a provider, and newInstance builds from a loader directly.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutobahnTracerouteJni_Factory implements Factory<AutobahnTracerouteJni> {
  private final Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider;

  public AutobahnTracerouteJni_Factory(
      Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider) {
    this.nativeLibrariesLoaderProvider = nativeLibrariesLoaderProvider;
  }

  @Override
  public AutobahnTracerouteJni get() {
    // Each call builds a new bridge with its own initialization flags, so that bridge runs the
    // library load and version check again on first use.
    return newInstance(nativeLibrariesLoaderProvider.get());
  }

  public static AutobahnTracerouteJni_Factory create(
      Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider) {
    return new AutobahnTracerouteJni_Factory(nativeLibrariesLoaderProvider);
  }

  public static AutobahnTracerouteJni newInstance(
      PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
    return new AutobahnTracerouteJni(nativeLibrariesLoader);
  }
}
