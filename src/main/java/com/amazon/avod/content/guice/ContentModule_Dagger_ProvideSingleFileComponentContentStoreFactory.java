/*
 * Supplies a SingleFileContentStore by taking a FileBackedContentStore from its provider and
 * passing it to the module, which wraps it in a new single-file store.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileContentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideSingleFileComponentContentStoreFactory implements Factory<SingleFileContentStore> {
  private final ContentModule_Dagger module;

  /**
   * Read in get() only, so the file-backed store is resolved when a single-file store is
   * requested.
   */
  private final Provider<FileBackedContentStore> fileBackedContentStoreProvider;

  public ContentModule_Dagger_ProvideSingleFileComponentContentStoreFactory(
      ContentModule_Dagger module,
      Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
    this.module = module;
    this.fileBackedContentStoreProvider = fileBackedContentStoreProvider;
  }

  @Override
  public SingleFileContentStore get() {
    // Each call builds a new SingleFileContentStore around whatever the provider returns; the
    // single instance implied by the module's Singleton mark has to come from whoever holds and
    // caches this factory.
    return provideSingleFileComponentContentStore(module, fileBackedContentStoreProvider.get());
  }

  public static ContentModule_Dagger_ProvideSingleFileComponentContentStoreFactory create(
      ContentModule_Dagger module,
      Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
    return new ContentModule_Dagger_ProvideSingleFileComponentContentStoreFactory(module, fileBackedContentStoreProvider);
  }

  /**
   * Static so a caller that already holds the file-backed store can build the single-file store
   * directly.
   */
  public static SingleFileContentStore provideSingleFileComponentContentStore(
      ContentModule_Dagger instance, FileBackedContentStore fileBackedContentStore) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideSingleFileComponentContentStore(fileBackedContentStore));
  }
}
