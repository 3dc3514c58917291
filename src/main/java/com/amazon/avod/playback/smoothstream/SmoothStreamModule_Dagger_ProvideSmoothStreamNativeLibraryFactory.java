/*
 * Dagger factory for the module's native-library binding: create wraps a module instance, and each
 * get call goes through the static proxy, which calls the module's provider method and rejects a
 * null result, so every call yields a new library object.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SmoothStreamModule_Dagger_ProvideSmoothStreamNativeLibraryFactory implements Factory<LoadableNativeLibrary> {
  private final SmoothStreamModule_Dagger module;

  public SmoothStreamModule_Dagger_ProvideSmoothStreamNativeLibraryFactory(
      SmoothStreamModule_Dagger module) {
    this.module = module;
  }

  @Override
  public LoadableNativeLibrary get() {
    return provideSmoothStreamNativeLibrary(module);
  }

  public static SmoothStreamModule_Dagger_ProvideSmoothStreamNativeLibraryFactory create(
      SmoothStreamModule_Dagger module) {
    return new SmoothStreamModule_Dagger_ProvideSmoothStreamNativeLibraryFactory(module);
  }

  /**
   * Returns a proxy that calls {@link SmoothStreamModule_Dagger#provideSmoothStreamNativeLibrary()
   * }.
   */
  public static LoadableNativeLibrary provideSmoothStreamNativeLibrary(
      SmoothStreamModule_Dagger instance) {
    // checkNotNullFromProvides throws a NullPointerException when the provider method returns
    // null, because the set binding is not marked nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideSmoothStreamNativeLibrary());
  }
}
