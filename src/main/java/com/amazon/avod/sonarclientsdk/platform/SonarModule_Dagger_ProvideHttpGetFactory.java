/*
 * Produces an HttpGet for Dagger by passing each get() call to the module's provideHttpGet method
 * through the static helper, with no dependencies of its own.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpGet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideHttpGetFactory implements Factory<HttpGet> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideHttpGetFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public HttpGet get() {
    // Calls the module again each time, and no caching happens here.
    return provideHttpGet(module);
  }

  public static SonarModule_Dagger_ProvideHttpGetFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideHttpGetFactory(module);
  }

  public static HttpGet provideHttpGet(SonarModule_Dagger module) {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(module.provideHttpGet());
  }
}
