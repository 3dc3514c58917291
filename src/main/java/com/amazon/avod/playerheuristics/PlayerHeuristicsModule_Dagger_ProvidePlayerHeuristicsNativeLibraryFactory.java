/*
 * Adapts the module's provider method to Dagger's Factory interface. get delegates to the static
 * provide method, which calls the module and rejects a null result. create is the static entry
 * point that binds one module instance, the only state the factory holds.
 */
package com.amazon.avod.playerheuristics;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerHeuristicsModule_Dagger_ProvidePlayerHeuristicsNativeLibraryFactory implements Factory<LoadableNativeLibrary> {
  private final PlayerHeuristicsModule_Dagger module;

  public PlayerHeuristicsModule_Dagger_ProvidePlayerHeuristicsNativeLibraryFactory(
      PlayerHeuristicsModule_Dagger module) {
    this.module = module;
  }

  @Override
  public LoadableNativeLibrary get() {
    return providePlayerHeuristicsNativeLibrary(module);
  }

  public static PlayerHeuristicsModule_Dagger_ProvidePlayerHeuristicsNativeLibraryFactory create(
      PlayerHeuristicsModule_Dagger module) {
    return new PlayerHeuristicsModule_Dagger_ProvidePlayerHeuristicsNativeLibraryFactory(module);
  }

  public static LoadableNativeLibrary providePlayerHeuristicsNativeLibrary(
      PlayerHeuristicsModule_Dagger module) {
    // checkNotNullFromProvides throws when the module method returns null instead of handing null
    // to the set binding.
    return Preconditions.checkNotNullFromProvides(module.providePlayerHeuristicsNativeLibrary());
  }
}
