/*
 * Supplies the SmoothStreamingContentStore interface by taking the composite store from its
 * provider and passing it through the module, which returns that same object.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideSmoothStreamingContentStoreFactory implements Factory<SmoothStreamingContentStore> {
  private final ContentModule_Dagger module;

  /**
   * The composite store provider is asked again on every get() call.
   */
  private final Provider<CompositeSmoothStreamingContentStore> storeProvider;

  public ContentModule_Dagger_ProvideSmoothStreamingContentStoreFactory(
      ContentModule_Dagger module,
      Provider<CompositeSmoothStreamingContentStore> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  @Override
  public SmoothStreamingContentStore get() {
    // This factory stores nothing, so the same composite instance comes back only if storeProvider
    // returns one instance each time.
    return provideSmoothStreamingContentStore(module, storeProvider.get());
  }

  public static ContentModule_Dagger_ProvideSmoothStreamingContentStoreFactory create(
      ContentModule_Dagger module,
      Provider<CompositeSmoothStreamingContentStore> storeProvider) {
    return new ContentModule_Dagger_ProvideSmoothStreamingContentStoreFactory(module, storeProvider);
  }

  /**
   * Static so the alias can be resolved without creating a factory instance.
   */
  public static SmoothStreamingContentStore provideSmoothStreamingContentStore(
      ContentModule_Dagger instance, CompositeSmoothStreamingContentStore store) {
    // A null from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideSmoothStreamingContentStore(store));
  }
}
