/*
 * Supplies DefaultContentQualityConfiguration through dagger. create hands out one shared
 * stateless factory kept in a lazily initialized holder class, while get and newInstance build a
 * new configuration on every call.
 */
package com.amazon.avod.content.downloading;

import dagger.internal.Factory;

public final class DefaultContentQualityConfiguration_Factory implements Factory<DefaultContentQualityConfiguration> {
  @Override
  public DefaultContentQualityConfiguration get() {
    return newInstance();
  }

  public static DefaultContentQualityConfiguration_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultContentQualityConfiguration newInstance() {
    return new DefaultContentQualityConfiguration();
  }

  private static final class InstanceHolder {
    private static final DefaultContentQualityConfiguration_Factory INSTANCE = new DefaultContentQualityConfiguration_Factory();
  }
}
