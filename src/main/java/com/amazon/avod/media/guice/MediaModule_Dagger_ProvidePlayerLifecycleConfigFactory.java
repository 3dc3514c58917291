/*
 * Supplies a PlayerLifecycleConfig to a Dagger graph by calling the module's
 * providePlayerLifecycleConfig. get() and the static helper share one path.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.playback.config.PlayerLifecycleConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MediaModule_Dagger_ProvidePlayerLifecycleConfigFactory implements Factory<PlayerLifecycleConfig> {
  private final MediaModule_Dagger module;

  public MediaModule_Dagger_ProvidePlayerLifecycleConfigFactory(MediaModule_Dagger module) {
    this.module = module;
  }

  @Override
  public PlayerLifecycleConfig get() {
    return providePlayerLifecycleConfig(module);
  }

  public static MediaModule_Dagger_ProvidePlayerLifecycleConfigFactory create(
      MediaModule_Dagger module) {
    return new MediaModule_Dagger_ProvidePlayerLifecycleConfigFactory(module);
  }

  /**
   * The module's result is checked by checkNotNullFromProvides, so a null config fails here with
   * NullPointerException rather than reaching the class that injects it.
   */
  public static PlayerLifecycleConfig providePlayerLifecycleConfig(MediaModule_Dagger instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePlayerLifecycleConfig());
  }
}
