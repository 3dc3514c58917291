/*
 * Dagger factory whose get builds a new controller through the injectable no-argument constructor
 * on each call, while create always returns one shared factory.
 */
package com.amazon.avod.media.playback.android;

import dagger.internal.Factory;

@SuppressWarnings("unchecked")
public final class AndroidVideoPlayerDiagnosticsController_Factory implements Factory<AndroidVideoPlayerDiagnosticsController> {
  @Override
  public AndroidVideoPlayerDiagnosticsController get() {
    return newInstance();
  }

  public static AndroidVideoPlayerDiagnosticsController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidVideoPlayerDiagnosticsController newInstance() {
    return new AndroidVideoPlayerDiagnosticsController();
  }

  /**
   * Initialized only when create first touches it, so the shared factory is built lazily.
   */
  private static final class InstanceHolder {
    private static final AndroidVideoPlayerDiagnosticsController_Factory INSTANCE = new AndroidVideoPlayerDiagnosticsController_Factory();
  }
}
