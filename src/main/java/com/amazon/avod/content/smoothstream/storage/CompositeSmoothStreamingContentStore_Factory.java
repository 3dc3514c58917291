/*
 * Links the dependency-injection graph to the store's constructor. create builds the factory from
 * three providers, and get resolves them and passes the results to newInstance, which can also be
 * called directly with concrete stores. Nothing is cached here, so whether two get calls share a
 * store depends on the providers and the component's scoping.
 */
package com.amazon.avod.content.smoothstream.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get call asks the three providers again and builds a new CompositeSmoothStreamingContentStore around what
 * they return.
 */
public final class CompositeSmoothStreamingContentStore_Factory implements Factory<CompositeSmoothStreamingContentStore> {
  /**
   * Held without null checks, so a null provider fails only when get is called.
   */
  private final Provider<MemoryBackedContentStore> memoryBackedContentStoreProvider;
  private final Provider<FileBackedContentStore> fileBackedContentStoreProvider;
  private final Provider<DynamicManifestContentStore> manifestContentStoreProvider;

  public CompositeSmoothStreamingContentStore_Factory(
      final Provider<MemoryBackedContentStore> memoryBackedContentStoreProvider,
      final Provider<FileBackedContentStore> fileBackedContentStoreProvider,
      final Provider<DynamicManifestContentStore> manifestContentStoreProvider) {
    this.memoryBackedContentStoreProvider = memoryBackedContentStoreProvider;
    this.fileBackedContentStoreProvider = fileBackedContentStoreProvider;
    this.manifestContentStoreProvider = manifestContentStoreProvider;
  }

  @Override
  public CompositeSmoothStreamingContentStore get() {
    // The providers are called in constructor-argument order: memory, file, then manifest.
    return newInstance(memoryBackedContentStoreProvider.get(), fileBackedContentStoreProvider.get(),
        manifestContentStoreProvider.get());
  }

  public static CompositeSmoothStreamingContentStore_Factory create(
      final Provider<MemoryBackedContentStore> memoryBackedContentStoreProvider,
      final Provider<FileBackedContentStore> fileBackedContentStoreProvider,
      final Provider<DynamicManifestContentStore> manifestContentStoreProvider) {
    return new CompositeSmoothStreamingContentStore_Factory(memoryBackedContentStoreProvider,
        fileBackedContentStoreProvider, manifestContentStoreProvider);
  }

  public static CompositeSmoothStreamingContentStore newInstance(
      final MemoryBackedContentStore memoryBackedContentStore,
      final FileBackedContentStore fileBackedContentStore,
      final DynamicManifestContentStore manifestContentStore) {
    // The constructor's null checks apply here too, so a null store throws.
    return new CompositeSmoothStreamingContentStore(memoryBackedContentStore, fileBackedContentStore,
        manifestContentStore);
  }
}
