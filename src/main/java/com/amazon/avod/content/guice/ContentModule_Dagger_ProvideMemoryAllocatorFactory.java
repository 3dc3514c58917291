/*
 * Supplies the MemoryAllocator by passing the native libraries loader from its provider to the
 * module, which wraps it in a NativeMemoryAllocatorJni.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.smoothstream.storage.MemoryAllocator;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideMemoryAllocatorFactory implements Factory<MemoryAllocator> {
  private final ContentModule_Dagger module;

  /**
   * Read only in get(), so the loader is obtained when an allocator is requested.
   */
  private final Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider;

  public ContentModule_Dagger_ProvideMemoryAllocatorFactory(
      ContentModule_Dagger module,
      Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider) {
    this.module = module;
    this.nativeLibrariesLoaderProvider = nativeLibrariesLoaderProvider;
  }

  @Override
  public MemoryAllocator get() {
    // Each call fetches the loader again and builds a new allocator, since this factory stores
    // nothing between calls.
    return provideMemoryAllocator(module, nativeLibrariesLoaderProvider.get());
  }

  public static ContentModule_Dagger_ProvideMemoryAllocatorFactory create(
      ContentModule_Dagger module,
      Provider<PlaybackNativeLibrariesLoader> nativeLibrariesLoaderProvider) {
    return new ContentModule_Dagger_ProvideMemoryAllocatorFactory(module, nativeLibrariesLoaderProvider);
  }

  public static MemoryAllocator provideMemoryAllocator(
      ContentModule_Dagger instance, PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
    // Converts a null return from the module method into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMemoryAllocator(nativeLibrariesLoader));
  }
}
