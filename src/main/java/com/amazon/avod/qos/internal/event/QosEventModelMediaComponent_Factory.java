/*
 * Supplies the media component through dependency injection. get always returns a fresh component,
 * while create returns one shared factory instance.
 */
package com.amazon.avod.qos.internal.event;

import dagger.internal.Factory;

public final class QosEventModelMediaComponent_Factory implements Factory<QosEventModelMediaComponent> {
  @Override
  public QosEventModelMediaComponent get() {
    return newInstance();
  }

  public static QosEventModelMediaComponent_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static QosEventModelMediaComponent newInstance() {
    return new QosEventModelMediaComponent();
  }

  /**
   * The holder class delays making the shared factory until create first reads it.
   */
  private static final class InstanceHolder {
    private static final QosEventModelMediaComponent_Factory INSTANCE = new QosEventModelMediaComponent_Factory();
  }
}
