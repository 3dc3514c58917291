/*
 * Supplies a PlaybackHttpRequestBuilder to Dagger by calling the module's
 * providePlaybackHttpRequestBuilder method whenever get() runs. The factory has no dependencies
 * beyond the module and caches nothing.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.PlaybackHttpRequestBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvidePlaybackHttpRequestBuilderFactory implements Factory<PlaybackHttpRequestBuilder> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvidePlaybackHttpRequestBuilderFactory(
      SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public PlaybackHttpRequestBuilder get() {
    return providePlaybackHttpRequestBuilder(module);
  }

  public static SonarModule_Dagger_ProvidePlaybackHttpRequestBuilderFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvidePlaybackHttpRequestBuilderFactory(module);
  }

  public static PlaybackHttpRequestBuilder providePlaybackHttpRequestBuilder(
      SonarModule_Dagger module) {
    // The null check makes a null builder from the module fail with NullPointerException instead
    // of being handed to consumers.
    return Preconditions.checkNotNullFromProvides(module.providePlaybackHttpRequestBuilder());
  }
}
