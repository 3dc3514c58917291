/*
 * Supplies ProactiveReportController objects for dependency injection. Each get call constructs a
 * new controller from the provider's SonarEventBus, while create wraps a provider and newInstance
 * builds from a bus directly.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProactiveReportController_Factory implements Factory<ProactiveReportController> {
  private final Provider<SonarEventBus> sonarEventBusProvider;

  public ProactiveReportController_Factory(Provider<SonarEventBus> sonarEventBusProvider) {
    this.sonarEventBusProvider = sonarEventBusProvider;
  }

  @Override
  public ProactiveReportController get() {
    // The provider is asked for a bus on every call rather than once.
    return newInstance(sonarEventBusProvider.get());
  }

  public static ProactiveReportController_Factory create(
      Provider<SonarEventBus> sonarEventBusProvider) {
    return new ProactiveReportController_Factory(sonarEventBusProvider);
  }

  public static ProactiveReportController newInstance(SonarEventBus sonarEventBus) {
    return new ProactiveReportController(sonarEventBus);
  }
}
