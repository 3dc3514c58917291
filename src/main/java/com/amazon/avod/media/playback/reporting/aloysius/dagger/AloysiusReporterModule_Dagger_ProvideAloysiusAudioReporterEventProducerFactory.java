/*
 * Supplies the audio reporter on demand by forwarding to the module's
 * provideAloysiusAudioReporterEventProducer. The constructor stores the module and two providers.
 * get resolves the queue at call time and passes the VolumeManager provider through unresolved.
 * The static helper then rejects a null result.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.volume.VolumeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusAudioReporterEventProducerFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  /**
   * Kept as a Provider rather than a value because the module method takes a Provider and resolves
   * it itself.
   */
  private final Provider<VolumeManager> volumeManagerProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusAudioReporterEventProducerFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<VolumeManager> volumeManagerProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.volumeManagerProvider = volumeManagerProvider;
  }

  @Override
  public MediaEventProducer get() {
    // The queue provider is asked again on each call. This factory caches nothing, so any reuse of
    // the reporter comes from the @Singleton scope on the binding.
    return provideAloysiusAudioReporterEventProducer(module, mediaEventQueueProvider.get(), volumeManagerProvider);
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusAudioReporterEventProducerFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<VolumeManager> volumeManagerProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusAudioReporterEventProducerFactory(module, mediaEventQueueProvider, volumeManagerProvider);
  }

  /**
   * Throws NullPointerException if the module method returns null, so null never reaches the
   * producer set.
   */
  public static MediaEventProducer provideAloysiusAudioReporterEventProducer(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue, Provider<VolumeManager> volumeManagerProvider) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusAudioReporterEventProducer(mediaEventQueue, volumeManagerProvider));
  }
}
