/*
 * Declares the dependency bindings for the content layer: a native memory allocator and the native
 * library it depends on, the file-backed, single-file, memory-backed and manifest content stores,
 * and aliases from the ContentStore, SmoothStreamingContentStore and NetworkHistoryManager
 * interfaces to their concrete classes. The file-backed store is the shared base: the single-file
 * store and the memory-backed store are both built on it, and it is also registered as a
 * MediaComponent. Bindings marked Singleton are built once per component scope, so every dependent
 * receives the same file-backed store.
 */
package com.amazon.avod.content.guice;

import android.content.Context;

import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.smoothstream.storage.AllocatorNativeLibrary;
import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.DynamicManifestContentStore;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.MemoryAllocator;
import com.amazon.avod.content.smoothstream.storage.MemoryBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.NativeMemoryAllocatorJni;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileContentStore;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.MultiNetworkHistoryManager;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.Provides;
import dagger.multibindings.IntoSet;

import java.util.concurrent.ExecutorService;

import javax.inject.Singleton;

/** dagger module for Content. */
@dagger.Module
public class ContentModule_Dagger {
  /**
   * IntoSet adds this library to a set of LoadableNativeLibrary bindings instead of being the only
   * binding of that type, so several modules can contribute native libraries.
   */
  @Provides
  @IntoSet
  LoadableNativeLibrary providesMemoryAllocatorNativeLibrary() {
      return new AllocatorNativeLibrary();
  }

  /**
   * The allocator takes the native libraries loader so that its native code can be loaded before
   * use.
   */
  @Provides
  @Singleton
  MemoryAllocator provideMemoryAllocator(final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
      return new NativeMemoryAllocatorJni(nativeLibrariesLoader);
  }

  /**
   * Singleton matters here: the single-file store, the memory-backed store and the MediaComponent
   * set all receive this one instance, so they work on the same file-backed storage.
   */
  @Provides
  @Singleton
  FileBackedContentStore provideFileBackedComponentContentStore(
          final Context context, final FileSystem fileSystem, final ExecutorService executorService) {
      return new FileBackedContentStore(context, fileSystem, executorService);
  }

  @Provides
  @Singleton
  SingleFileContentStore provideSingleFileComponentContentStore(
          final FileBackedContentStore fileBackedContentStore) {
      return new SingleFileContentStore(fileBackedContentStore);
  }

  /**
   * The memory-backed store gets both the allocator and the shared file-backed store.
   */
  @Provides
  @Singleton
  MemoryBackedContentStore provideMemoryBackedComponentContentStore(
          final MemoryAllocator memoryAllocator, final FileBackedContentStore fileBackedContentStore) {
      return new MemoryBackedContentStore(memoryAllocator, fileBackedContentStore);
  }

  @Provides
  @Singleton
  DynamicManifestContentStore provideManifestComponentContentStore() {
      return new DynamicManifestContentStore();
  }

  /**
   * Unscoped alias: the ContentStore is whatever instance the composite store binding supplies, so
   * its lifetime follows that binding.
   */
  @Provides
  ContentStore provideContentStore(final CompositeSmoothStreamingContentStore compositeContentStore) {
      return compositeContentStore;
  }

  /**
   * Requests for the NetworkHistoryManager interface resolve to the MultiNetworkHistoryManager
   * implementation.
   */
  @Provides
  @Singleton
  NetworkHistoryManager provideNetworkHistoryManager(final MultiNetworkHistoryManager multiNetworkHistoryManager) {
      return multiNetworkHistoryManager;
  }

  /**
   * Same alias as provideContentStore but for the SmoothStreamingContentStore interface, so both
   * interfaces resolve to the composite store binding.
   */
  @Provides
  SmoothStreamingContentStore provideSmoothStreamingContentStore(final CompositeSmoothStreamingContentStore smoothStreamingContentStore) {
      return smoothStreamingContentStore;
  }

  /**
   * Adds the shared file-backed store to the MediaComponent set, so anything that receives that
   * set also reaches this store.
   */
  @Provides
  @IntoSet
  MediaComponent providesMediaComponent(final FileBackedContentStore fileBackedContentStore) {
      return fileBackedContentStore;
  }
}
