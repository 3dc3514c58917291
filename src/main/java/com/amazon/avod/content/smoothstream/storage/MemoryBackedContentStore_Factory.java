/*
 * Dagger factory for MemoryBackedContentStore. It resolves a MemoryAllocator and a
 * FileBackedContentStore from their providers and passes them to the store's constructor. Each
 * get() call constructs a new store, though the providers may hand back shared dependencies.
 */
package com.amazon.avod.content.smoothstream.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemoryBackedContentStore_Factory implements Factory<MemoryBackedContentStore> {
  private final Provider<MemoryAllocator> memoryAllocatorProvider;
  private final Provider<FileBackedContentStore> fileBackedStoreProvider;

  public MemoryBackedContentStore_Factory(
      final Provider<MemoryAllocator> memoryAllocatorProvider,
      final Provider<FileBackedContentStore> fileBackedStoreProvider) {
    this.memoryAllocatorProvider = memoryAllocatorProvider;
    this.fileBackedStoreProvider = fileBackedStoreProvider;
  }

  @Override
  public MemoryBackedContentStore get() {
    return newInstance(memoryAllocatorProvider.get(), fileBackedStoreProvider.get());
  }

  public static MemoryBackedContentStore_Factory create(
      final Provider<MemoryAllocator> memoryAllocatorProvider,
      final Provider<FileBackedContentStore> fileBackedStoreProvider) {
    return new MemoryBackedContentStore_Factory(memoryAllocatorProvider, fileBackedStoreProvider);
  }

  /**
   * Builds the store from dependencies the caller has already resolved, without going through any
   * provider.
   */
  public static MemoryBackedContentStore newInstance(final MemoryAllocator memoryAllocator,
      final FileBackedContentStore fileBackedStore) {
    return new MemoryBackedContentStore(memoryAllocator, fileBackedStore);
  }
}
