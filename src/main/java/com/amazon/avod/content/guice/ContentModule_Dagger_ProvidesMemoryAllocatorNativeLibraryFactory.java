/*
 * Supplies a LoadableNativeLibrary entry by calling the module method, which takes no
 * dependencies.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentModule_Dagger_ProvidesMemoryAllocatorNativeLibraryFactory implements Factory<LoadableNativeLibrary> {
  private final ContentModule_Dagger module;

  public ContentModule_Dagger_ProvidesMemoryAllocatorNativeLibraryFactory(
      ContentModule_Dagger module) {
    this.module = module;
  }

  @Override
  public LoadableNativeLibrary get() {
    // Each call creates a new AllocatorNativeLibrary through the module, because the factory holds
    // no instance.
    return providesMemoryAllocatorNativeLibrary(module);
  }

  public static ContentModule_Dagger_ProvidesMemoryAllocatorNativeLibraryFactory create(
      ContentModule_Dagger module) {
    return new ContentModule_Dagger_ProvidesMemoryAllocatorNativeLibraryFactory(module);
  }

  public static LoadableNativeLibrary providesMemoryAllocatorNativeLibrary(
      ContentModule_Dagger instance) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesMemoryAllocatorNativeLibrary());
  }
}
