/*
 * Supplies a PlaybackSupportEvaluator to a Dagger graph by calling the module's
 * providePlaybackSupportEvaluator. Both get() and the static helper end in that call.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MediaModule_Dagger_ProvidePlaybackSupportEvaluatorFactory implements Factory<PlaybackSupportEvaluator> {
  private final MediaModule_Dagger module;

  public MediaModule_Dagger_ProvidePlaybackSupportEvaluatorFactory(MediaModule_Dagger module) {
    this.module = module;
  }

  @Override
  public PlaybackSupportEvaluator get() {
    return providePlaybackSupportEvaluator(module);
  }

  public static MediaModule_Dagger_ProvidePlaybackSupportEvaluatorFactory create(
      MediaModule_Dagger module) {
    return new MediaModule_Dagger_ProvidePlaybackSupportEvaluatorFactory(module);
  }

  /**
   * Static, so code that holds a module can get the value without a factory instance. A null from
   * the module method throws NullPointerException through checkNotNullFromProvides instead of
   * being injected.
   */
  public static PlaybackSupportEvaluator providePlaybackSupportEvaluator(
      MediaModule_Dagger instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePlaybackSupportEvaluator());
  }
}
