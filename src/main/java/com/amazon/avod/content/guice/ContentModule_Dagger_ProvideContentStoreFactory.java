/*
 * Supplies a ContentStore by taking the composite store from its provider and passing it through
 * the module's provideContentStore, which returns it unchanged under the interface type.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideContentStoreFactory implements Factory<ContentStore> {
  private final ContentModule_Dagger module;

  private final Provider<CompositeSmoothStreamingContentStore> storeProvider;

  public ContentModule_Dagger_ProvideContentStoreFactory(ContentModule_Dagger module,
      Provider<CompositeSmoothStreamingContentStore> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  @Override
  public ContentStore get() {
    // Asks storeProvider on every call, so whether repeated calls return the same store depends on
    // how that provider is scoped.
    return provideContentStore(module, storeProvider.get());
  }

  public static ContentModule_Dagger_ProvideContentStoreFactory create(
      ContentModule_Dagger module,
      Provider<CompositeSmoothStreamingContentStore> storeProvider) {
    return new ContentModule_Dagger_ProvideContentStoreFactory(module, storeProvider);
  }

  public static ContentStore provideContentStore(
      ContentModule_Dagger instance, CompositeSmoothStreamingContentStore store) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null binding fails here instead of at the point where it is injected.
    return Preconditions.checkNotNullFromProvides(instance.provideContentStore(store));
  }
}
