/*
 * Builds BatchDispatcherListener objects for Dagger by taking the producer set from a Provider;
 * create wraps a provider, and newInstance takes the set directly.
 */
package com.amazon.avod.media.events;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class BatchDispatcherListener_Factory implements Factory<BatchDispatcherListener> {
  private final Provider<Set<MediaEventProducer>> mediaEventProducersProvider;

  public BatchDispatcherListener_Factory(
      Provider<Set<MediaEventProducer>> mediaEventProducersProvider) {
    this.mediaEventProducersProvider = mediaEventProducersProvider;
  }

  @Override
  public BatchDispatcherListener get() {
    // Each get queries the provider again and returns a new listener, never a cached one.
    return newInstance(mediaEventProducersProvider.get());
  }

  public static BatchDispatcherListener_Factory create(
      Provider<Set<MediaEventProducer>> mediaEventProducersProvider) {
    return new BatchDispatcherListener_Factory(mediaEventProducersProvider);
  }

  public static BatchDispatcherListener newInstance(Set<MediaEventProducer> mediaEventProducers) {
    return new BatchDispatcherListener(mediaEventProducers);
  }
}
