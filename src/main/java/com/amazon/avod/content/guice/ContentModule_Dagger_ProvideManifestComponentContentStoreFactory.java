/*
 * Supplies a DynamicManifestContentStore by calling the module's provider method, which needs no
 * dependencies.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.smoothstream.storage.DynamicManifestContentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentModule_Dagger_ProvideManifestComponentContentStoreFactory implements Factory<DynamicManifestContentStore> {
  private final ContentModule_Dagger module;

  public ContentModule_Dagger_ProvideManifestComponentContentStoreFactory(ContentModule_Dagger module) {
    this.module = module;
  }

  @Override
  public DynamicManifestContentStore get() {
    // Holds no cached store, so each call creates a new DynamicManifestContentStore through the
    // module.
    return provideManifestComponentContentStore(module);
  }

  public static ContentModule_Dagger_ProvideManifestComponentContentStoreFactory create(
      ContentModule_Dagger module) {
    return new ContentModule_Dagger_ProvideManifestComponentContentStoreFactory(module);
  }

  public static DynamicManifestContentStore provideManifestComponentContentStore(
      ContentModule_Dagger instance) {
    // Throws NullPointerException if the module method returns null; with the module code shown it
    // always returns a new object.
    return Preconditions.checkNotNullFromProvides(instance.provideManifestComponentContentStore());
  }
}
