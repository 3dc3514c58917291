/*
 * Adapts the module's provideHttpRequestBuilder method to Dagger's Factory interface. get() takes
 * no dependencies and returns whatever the module builds, after a null check.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.HttpRequestBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideHttpRequestBuilderFactory implements Factory<HttpRequestBuilder> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideHttpRequestBuilderFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public HttpRequestBuilder get() {
    return provideHttpRequestBuilder(module);
  }

  public static SonarModule_Dagger_ProvideHttpRequestBuilderFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideHttpRequestBuilderFactory(module);
  }

  public static HttpRequestBuilder provideHttpRequestBuilder(SonarModule_Dagger module) {
    // A null builder from the module throws NullPointerException here, so consumers never see
    // null.
    return Preconditions.checkNotNullFromProvides(module.provideHttpRequestBuilder());
  }
}
