/*
 * Supplies a Traceroute by taking an AutobahnTracerouteJni from its provider and passing it to
 * SonarModule_Dagger.provideTraceroute. Instances come from create. Every get call goes through
 * the static provideTraceroute, which rejects a null result, so callers that already hold the JNI
 * object can also call it directly.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.Traceroute;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for Traceroute: asks the module's provideTraceroute with the values of its providers.
 */
public final class SonarModule_Dagger_ProvideTracerouteFactory implements Factory<Traceroute> {
  private final SonarModule_Dagger module;
  private final Provider<AutobahnTracerouteJni> autobahnTracerouteJniProvider;

  public SonarModule_Dagger_ProvideTracerouteFactory(SonarModule_Dagger module, Provider<AutobahnTracerouteJni> autobahnTracerouteJniProvider) {
    this.module = module;
    this.autobahnTracerouteJniProvider = autobahnTracerouteJniProvider;
  }

  @Override
  public Traceroute get() {
    // Nothing here caches, so each call fetches the JNI dependency again and asks the module for a
    // Traceroute anew; any reuse is up to the provider and the module.
    return provideTraceroute(module, autobahnTracerouteJniProvider.get());
  }

  public static SonarModule_Dagger_ProvideTracerouteFactory create(SonarModule_Dagger module, Provider<AutobahnTracerouteJni> autobahnTracerouteJniProvider) {
    return new SonarModule_Dagger_ProvideTracerouteFactory(module, autobahnTracerouteJniProvider);
  }

  public static Traceroute provideTraceroute(SonarModule_Dagger module, AutobahnTracerouteJni autobahnTracerouteJni) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so get
    // never hands out null.
    return Preconditions.checkNotNullFromProvides(module.provideTraceroute(autobahnTracerouteJni));
  }
}
