/*
 * Supplies a MemoryBackedContentStore built from a memory allocator and a file-backed store, each
 * taken from its own provider and handed to the module's provider method. The factory caches
 * nothing, so the store shares the file-backed store with other users only if the file-backed
 * provider returns the same instance each time.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.MemoryAllocator;
import com.amazon.avod.content.smoothstream.storage.MemoryBackedContentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideMemoryBackedComponentContentStoreFactory implements Factory<MemoryBackedContentStore> {
  private final ContentModule_Dagger module;

  /**
   * Both providers are read only inside get(), one time each per call.
   */
  private final Provider<MemoryAllocator> memoryAllocatorProvider;

  private final Provider<FileBackedContentStore> fileBackedStoreProvider;

  public ContentModule_Dagger_ProvideMemoryBackedComponentContentStoreFactory(
      ContentModule_Dagger module,
      Provider<MemoryAllocator> memoryAllocatorProvider,
      Provider<FileBackedContentStore> fileBackedStoreProvider) {
    this.module = module;
    this.memoryAllocatorProvider = memoryAllocatorProvider;
    this.fileBackedStoreProvider = fileBackedStoreProvider;
  }

  @Override
  public MemoryBackedContentStore get() {
    // The allocator is fetched before the file-backed store because arguments are evaluated left
    // to right; a failure in the allocator provider means the file-backed provider is not called.
    return provideMemoryBackedComponentContentStore(module, memoryAllocatorProvider.get(), fileBackedStoreProvider.get());
  }

  public static ContentModule_Dagger_ProvideMemoryBackedComponentContentStoreFactory create(
      ContentModule_Dagger module,
      Provider<MemoryAllocator> memoryAllocatorProvider,
      Provider<FileBackedContentStore> fileBackedStoreProvider) {
    return new ContentModule_Dagger_ProvideMemoryBackedComponentContentStoreFactory(module, memoryAllocatorProvider, fileBackedStoreProvider);
  }

  /**
   * Static so callers that already hold both dependencies can build the store without a factory
   * instance.
   */
  public static MemoryBackedContentStore provideMemoryBackedComponentContentStore(
      ContentModule_Dagger instance, MemoryAllocator memoryAllocator,
      FileBackedContentStore fileBackedContentStore) {
    // A null return from the module becomes a NullPointerException here, not at the injection
    // site.
    return Preconditions.checkNotNullFromProvides(instance.provideMemoryBackedComponentContentStore(memoryAllocator, fileBackedContentStore));
  }
}
