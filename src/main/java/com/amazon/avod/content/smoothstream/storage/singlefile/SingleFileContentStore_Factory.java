/*
 * Builds SingleFileContentStore objects for Dagger injection. get() takes a FileBackedContentStore
 * from the held provider and hands it to newInstance, which calls the constructor; create only
 * wraps a provider in a new factory.
 */
package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SingleFileContentStore_Factory implements Factory<SingleFileContentStore> {
  private final Provider<FileBackedContentStore> fileBackedContentStoreProvider;

  public SingleFileContentStore_Factory(
      Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
    this.fileBackedContentStoreProvider = fileBackedContentStoreProvider;
  }

  @Override
  public SingleFileContentStore get() {
    // The provider is asked again on every get(), so whether stores share one
    // FileBackedContentStore depends on that provider's scoping.
    return newInstance(fileBackedContentStoreProvider.get());
  }

  public static SingleFileContentStore_Factory create(
      Provider<FileBackedContentStore> fileBackedContentStoreProvider) {
    return new SingleFileContentStore_Factory(fileBackedContentStoreProvider);
  }

  public static SingleFileContentStore newInstance(FileBackedContentStore fileBackedContentStore) {
    return new SingleFileContentStore(fileBackedContentStore);
  }
}
