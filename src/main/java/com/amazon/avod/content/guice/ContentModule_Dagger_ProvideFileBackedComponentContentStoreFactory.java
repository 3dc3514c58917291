/*
 * Builds a FileBackedContentStore through the module's provider method, taking its Android
 * context, file system and executor service from three separate providers. The factory keeps no
 * instance, so each get() constructs a new store; the single instance implied by the module's
 * Singleton mark has to come from whoever holds and caches this factory.
 */
package com.amazon.avod.content.guice;

import android.content.Context;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideFileBackedComponentContentStoreFactory implements Factory<FileBackedContentStore> {
  private final ContentModule_Dagger module;

  /**
   * The three providers are only read inside get(), so the dependencies are resolved when a store
   * is requested, not when the factory is created.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FileSystem> fileSystemProvider;

  private final Provider<ExecutorService> executorProvider;

  public ContentModule_Dagger_ProvideFileBackedComponentContentStoreFactory(
      ContentModule_Dagger module,
      Provider<Context> contextProvider,
      Provider<FileSystem> fileSystemProvider,
      Provider<ExecutorService> executorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.fileSystemProvider = fileSystemProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public FileBackedContentStore get() {
    // Java evaluates the arguments left to right, so the context is fetched first, then the file
    // system, then the executor; if one provider throws, the later ones are not called.
    return provideFileBackedComponentContentStore(module, contextProvider.get(), fileSystemProvider.get(), executorProvider.get());
  }

  public static ContentModule_Dagger_ProvideFileBackedComponentContentStoreFactory create(
      ContentModule_Dagger module,
      Provider<Context> contextProvider,
      Provider<FileSystem> fileSystemProvider,
      Provider<ExecutorService> executorProvider) {
    return new ContentModule_Dagger_ProvideFileBackedComponentContentStoreFactory(module, contextProvider, fileSystemProvider, executorProvider);
  }

  /**
   * Static so a caller that already holds all three dependencies can build the store without a
   * factory instance.
   */
  public static FileBackedContentStore provideFileBackedComponentContentStore(
      ContentModule_Dagger instance, Context context, FileSystem fileSystem,
      ExecutorService executor) {
    // A null result from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideFileBackedComponentContentStore(context, fileSystem, executor));
  }
}
