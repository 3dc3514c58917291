/*
 * Dagger factory for AndroidPlatform: create hands out one shared factory held in a nested holder
 * class, which the JVM initializes once on first access, while get and newInstance each build a
 * new AndroidPlatform.
 */
package com.amazon.avod.media.framework.platform;

import dagger.internal.Factory;

public final class AndroidPlatform_Factory implements Factory<AndroidPlatform> {
  @Override
  public AndroidPlatform get() {
    return newInstance();
  }

  public static AndroidPlatform_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidPlatform newInstance() {
    return new AndroidPlatform();
  }

  private static final class InstanceHolder {
    private static final AndroidPlatform_Factory INSTANCE = new AndroidPlatform_Factory();
  }
}
