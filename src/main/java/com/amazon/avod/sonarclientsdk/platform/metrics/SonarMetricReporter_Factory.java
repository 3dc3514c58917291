/*
 * Supplies Dagger with SonarMetricReporter objects; each get call builds a new reporter, while
 * create always returns one shared factory.
 */
package com.amazon.avod.sonarclientsdk.platform.metrics;

import dagger.internal.Factory;

public final class SonarMetricReporter_Factory implements Factory<SonarMetricReporter> {
  @Override
  public SonarMetricReporter get() {
    return newInstance();
  }

  public static SonarMetricReporter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SonarMetricReporter newInstance() {
    return new SonarMetricReporter();
  }

  /**
   * The holder class defers building the shared factory until create first reads it.
   */
  private static final class InstanceHolder {
    private static final SonarMetricReporter_Factory INSTANCE = new SonarMetricReporter_Factory();
  }
}
