/*
 * Builds an HttpMonitor for Dagger: get() resolves an HttpGet from its provider, passes it to the
 * module's provideHttpMonitor method and checks the result for null. The HttpGet is fetched again
 * on each get() call, so whether monitors share one depends on how that provider is bound.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpGet;
import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideHttpMonitorFactory implements Factory<HttpMonitor> {
  private final SonarModule_Dagger module;

  private final Provider<HttpGet> httpGetProvider;

  public SonarModule_Dagger_ProvideHttpMonitorFactory(SonarModule_Dagger module,
      Provider<HttpGet> httpGetProvider) {
    this.module = module;
    this.httpGetProvider = httpGetProvider;
  }

  @Override
  public HttpMonitor get() {
    return provideHttpMonitor(module, httpGetProvider.get());
  }

  public static SonarModule_Dagger_ProvideHttpMonitorFactory create(SonarModule_Dagger module,
      Provider<HttpGet> httpGetProvider) {
    return new SonarModule_Dagger_ProvideHttpMonitorFactory(module, httpGetProvider);
  }

  public static HttpMonitor provideHttpMonitor(SonarModule_Dagger instance, HttpGet httpGet) {
    // A null monitor from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpMonitor(httpGet));
  }
}
