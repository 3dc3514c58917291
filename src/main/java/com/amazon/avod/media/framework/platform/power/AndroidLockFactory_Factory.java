/*
 * Dagger factory for AndroidLockFactory that holds a Context provider; every get asks the provider
 * for a Context and builds a new AndroidLockFactory, and create returns a new factory each time
 * rather than a shared one.
 */
package com.amazon.avod.media.framework.platform.power;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidLockFactory_Factory implements Factory<AndroidLockFactory> {
  private final Provider<Context> contextProvider;

  public AndroidLockFactory_Factory(final Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidLockFactory get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidLockFactory_Factory create(final Provider<Context> contextProvider) {
    return new AndroidLockFactory_Factory(contextProvider);
  }

  public static AndroidLockFactory newInstance(final Context context) {
    return new AndroidLockFactory(context);
  }
}
