/*
 * Adapts the module's player method to a Dagger Factory. get delegates to the static
 * provideAdEnabledVideoPlayer, which calls the module and rejects a null result through
 * checkNotNullFromProvides.
 */
package com.amazon.avod.media.ads.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdEnabledVideoModule_Dagger_ProvideAdEnabledVideoPlayerFactory implements Factory<AdEnabledVideoPlayer> {
  private final AdEnabledVideoModule_Dagger module;

  public AdEnabledVideoModule_Dagger_ProvideAdEnabledVideoPlayerFactory(
      AdEnabledVideoModule_Dagger module) {
    this.module = module;
  }

  @Override
  public AdEnabledVideoPlayer get() {
    return provideAdEnabledVideoPlayer(module);
  }

  public static AdEnabledVideoModule_Dagger_ProvideAdEnabledVideoPlayerFactory create(
      AdEnabledVideoModule_Dagger module) {
    return new AdEnabledVideoModule_Dagger_ProvideAdEnabledVideoPlayerFactory(module);
  }

  public static AdEnabledVideoPlayer provideAdEnabledVideoPlayer(
      AdEnabledVideoModule_Dagger instance) {
    // The module returns a player with no dependencies set, so initialize must run before the
    // player's checkState-guarded calls succeed.
    return Preconditions.checkNotNullFromProvides(instance.provideAdEnabledVideoPlayer());
  }
}
