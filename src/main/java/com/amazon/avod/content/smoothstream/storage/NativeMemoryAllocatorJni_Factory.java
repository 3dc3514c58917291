/*
 * Dagger factory for NativeMemoryAllocatorJni. It takes a PlaybackNativeLibrariesLoader from its
 * provider and passes it to the allocator's constructor. Each get() call constructs a new
 * allocator.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NativeMemoryAllocatorJni_Factory implements Factory<NativeMemoryAllocatorJni> {
  private final Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider;

  public NativeMemoryAllocatorJni_Factory(
      final Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider) {
    this.nativeLibrariesLoaderProvider = nativeLibrariesLoaderProvider;
  }

  @Override
  public NativeMemoryAllocatorJni get() {
    return newInstance(nativeLibrariesLoaderProvider.get());
  }

  public static NativeMemoryAllocatorJni_Factory create(
      final Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider) {
    return new NativeMemoryAllocatorJni_Factory(nativeLibrariesLoaderProvider);
  }

  /**
   * Builds the allocator from a loader the caller has already resolved, without using the
   * provider.
   */
  public static NativeMemoryAllocatorJni newInstance(
      final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
    return new NativeMemoryAllocatorJni(nativeLibrariesLoader);
  }
}
