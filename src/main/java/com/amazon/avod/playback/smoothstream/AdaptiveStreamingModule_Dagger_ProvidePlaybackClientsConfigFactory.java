/*
 * Wraps the module's cache-config method as a Factory, with get() and the static helper both
 * calling the module and rejecting null.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.contentcache.internal.ClientCacheConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdaptiveStreamingModule_Dagger_ProvidePlaybackClientsConfigFactory implements Factory<ClientCacheConfig> {
  private final AdaptiveStreamingModule_Dagger module;

  public AdaptiveStreamingModule_Dagger_ProvidePlaybackClientsConfigFactory(
      AdaptiveStreamingModule_Dagger module) {
    this.module = module;
  }

  @Override
  public ClientCacheConfig get() {
    // Each call reaches the module method; sharing of one instance comes from the singleton scope
    // declared on the binding.
    return providePlaybackClientsConfig(module);
  }

  public static AdaptiveStreamingModule_Dagger_ProvidePlaybackClientsConfigFactory create(
      AdaptiveStreamingModule_Dagger module) {
    return new AdaptiveStreamingModule_Dagger_ProvidePlaybackClientsConfigFactory(module);
  }

  public static ClientCacheConfig providePlaybackClientsConfig(
      AdaptiveStreamingModule_Dagger instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePlaybackClientsConfig());
  }
}
