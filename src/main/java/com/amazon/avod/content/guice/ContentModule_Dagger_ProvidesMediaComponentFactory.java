/*
 * Supplies one MediaComponent entry, the file-backed store from its provider, passed through the
 * module method that returns it unchanged.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.media.framework.MediaComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvidesMediaComponentFactory implements Factory<MediaComponent> {
  private final ContentModule_Dagger module;

  private final Provider<FileBackedContentStore> storeProvider;

  public ContentModule_Dagger_ProvidesMediaComponentFactory(
      ContentModule_Dagger module,
      Provider<FileBackedContentStore> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  @Override
  public MediaComponent get() {
    // Reads storeProvider on each call, so the component is the same object as the file-backed
    // store binding whenever that provider returns a shared instance.
    return providesMediaComponent(module, storeProvider.get());
  }

  public static ContentModule_Dagger_ProvidesMediaComponentFactory create(
      ContentModule_Dagger module,
      Provider<FileBackedContentStore> storeProvider) {
    return new ContentModule_Dagger_ProvidesMediaComponentFactory(module, storeProvider);
  }

  public static MediaComponent providesMediaComponent(
      ContentModule_Dagger instance, FileBackedContentStore store) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesMediaComponent(store));
  }
}
