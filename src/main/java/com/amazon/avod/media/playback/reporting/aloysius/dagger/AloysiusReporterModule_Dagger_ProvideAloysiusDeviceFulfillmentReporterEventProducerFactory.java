/*
 * Supplies the device fulfillment reporter by calling the module's provider method. get resolves
 * the queue provider on each call and passes the value to the static helper, which calls the
 * module and rejects a null result. The module returns AloysiusDeviceFulfillmentReporter.INSTANCE
 * regardless of which queue it receives.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
  }

  @Override
  public MediaEventProducer get() {
    // The queue is still fetched on every call because the module method's signature requires it,
    // even though the result comes from a static field.
    return provideAloysiusDeviceFulfillmentReporterEventProducer(module, mediaEventQueueProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory(module, mediaEventQueueProvider);
  }

  public static MediaEventProducer provideAloysiusDeviceFulfillmentReporterEventProducer(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue) {
    // If INSTANCE were null, the failure would surface here as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusDeviceFulfillmentReporterEventProducer(mediaEventQueue));
  }
}
