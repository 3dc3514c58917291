/*
 * Supplies controllers for Dagger: get and newInstance each build a new controller with the
 * no-argument constructor, while create returns one shared factory.
 */
package com.amazon.avod.media.playback.support;

import dagger.internal.Factory;

public final class RendererSchemeController_Factory implements Factory<RendererSchemeController> {
  @Override
  public RendererSchemeController get() {
    return newInstance();
  }

  public static RendererSchemeController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RendererSchemeController newInstance() {
    return new RendererSchemeController();
  }

  /**
   * The shared factory is built only when create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final RendererSchemeController_Factory INSTANCE = new RendererSchemeController_Factory();
  }
}
