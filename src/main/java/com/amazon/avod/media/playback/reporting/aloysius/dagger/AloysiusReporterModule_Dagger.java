/*
 * Supplies the Aloysius playback reporters to dependency injection. Each reporter is added as a
 * MediaEventProducer to one shared set, and the module also provides a periodic event scheduler
 * and the QOS communication service. Most reporters are built around the injected MediaEventQueue,
 * and some also take a Context or RendererSchemeController. The device, player and viewport
 * providers keep the first reporter they build in a field and return it on later calls, so one
 * module instance hands out one of each. Every scheduler provided shares the single-thread
 * executor that the module creates when it is constructed.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import android.content.Context;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.PeriodicMediaEventScheduler;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.AloysiusCommunicationService;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusAudioReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDisplayReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusNetworkReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusViewportReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusWeblabReporter;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.purchase.AssociateTagProviderProxy;
import com.amazon.avod.threading.ScheduledExecutorBuilder;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The executor and the three cached reporters belong to this module object, so a second module
 * instance builds its own executor and its own reporters.
 */
@Module
public class AloysiusReporterModule_Dagger {

    /**
     * Built eagerly when the module is constructed, with one thread, so periodic events from every
     * scheduler this module provides run one at a time on that thread.
     */
    private final ScheduledExecutorService mPeriodicSchedulerExecutor =
            ScheduledExecutorBuilder.newBuilderFor("PeriodicMediaEventScheduler")
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                    .build();

    @Provides
    @IntoSet
    public MediaEventProducer provideAloysiusNetworkReporterEventProducer(final MediaEventQueue mediaEventQueue) {
        return new AloysiusNetworkReporter(mediaEventQueue, NetworkConnectionManager.getInstance());
    }

    @Provides
    @Singleton
    @IntoSet
    public MediaEventProducer provideAloysiusAudioReporterEventProducer(final MediaEventQueue mediaEventQueue, final Provider<VolumeManager> volumeManager) {
        return new AloysiusAudioReporter(mediaEventQueue, volumeManager.get());
    }

    @Provides
    @IntoSet
    public MediaEventProducer provideAloysiusDeviceReporterEventProducer(final MediaEventQueue mediaEventQueue, final Context
            context, final RendererSchemeController rendererSchemeController) {
        // Delegates to provideAloysiusDeviceReporter, so the set entry and any directly injected
        // AloysiusDeviceReporter are the same cached object for this module.
        return provideAloysiusDeviceReporter(mediaEventQueue, context, rendererSchemeController);
    }

    /**
     * Filled lazily by provideAloysiusDeviceReporter and never reset, so it lives as long as this
     * module.
     */
    private AloysiusDeviceReporter mAloysiusDeviceReporter;
    @Provides
    public AloysiusDeviceReporter provideAloysiusDeviceReporter(final MediaEventQueue mediaEventQueue, final Context context,
                                                         final RendererSchemeController rendererSchemeController) {
        // The first call builds the reporter from MediaSystem's device identity, player name and
        // SDK version plus the arguments. Later calls return the cached object and ignore whatever
        // queue, Context and controller they are given.
        if (mAloysiusDeviceReporter == null) {
            final MediaSystem mediaSystem = MediaSystem.getInstance();
            mAloysiusDeviceReporter = new AloysiusDeviceReporter(mediaEventQueue, mediaSystem.getDeviceIdentity(),
                    mediaSystem.getPlayerName(), mediaSystem.getPlayerSdkVersion(), rendererSchemeController, context, AssociateTagProviderProxy.getInstance());
        }
        return mAloysiusDeviceReporter;
    }

    @Provides
    @IntoSet
    public MediaEventProducer provideAloysiusDeviceFulfillmentReporterEventProducer(final MediaEventQueue mediaEventQueue) {
        // Returns the reporter's static INSTANCE instead of constructing one, so the queue passed
        // in does not affect the result.
        return AloysiusDeviceFulfillmentReporter.INSTANCE;
    }

    /**
     * Unscoped, so each request builds a new display reporter bound to the given queue and
     * Context.
     */
    @Provides
    @IntoSet
    public MediaEventProducer provideAloysiusDisplayReporter(final MediaEventQueue mediaEventQueue,
                                                      final Context context) {
        return new AloysiusDisplayReporter(mediaEventQueue, context);
    }

    /**
     * Unscoped like the display provider, so each request builds a new reporter that needs only
     * the queue.
     */
    @Provides
    @IntoSet
    public MediaEventProducer provideAloysiusWeblabReporter(final MediaEventQueue mediaEventQueue) {
        return new AloysiusWeblabReporter(mediaEventQueue);
    }

    private AloysiusPlayerReporter mAloysiusPlayerReporter;
    @Provides
    @Singleton
    @IntoSet
    public MediaEventProducer provideAloysiusPlayerReporter(final MediaEventQueue mediaEventQueue, final Context context,
                                                     final RendererSchemeController rendererSchemeController) {
        // Only the first call's queue, Context and controller are used. A later call returns the
        // cached reporter unchanged.
        if (mAloysiusPlayerReporter == null) {
            mAloysiusPlayerReporter = new AloysiusPlayerReporter(mediaEventQueue, context, rendererSchemeController);
        }
        return mAloysiusPlayerReporter;
    }

    /**
     * Caches the viewport reporter for this module, just as the player reporter is cached above.
     */
    private AloysiusViewportReporter mAloysiusViewportReporter;
    @Provides
    @Singleton
    @IntoSet
    public MediaEventProducer provideAloysiusViewportReporter(final MediaEventQueue mediaEventQueue, final Context context) {
        // The viewport reporter uses the same lazy caching as the player reporter and is built
        // with true as its third argument.
        if (mAloysiusViewportReporter == null) {
            mAloysiusViewportReporter = new AloysiusViewportReporter(mediaEventQueue, context, true);
        }
        return mAloysiusViewportReporter;
    }

    /**
     * Unscoped, so each request gets a new scheduler, but every one of them wraps the same
     * single-thread executor held by this module.
     */
    @Provides
    public PeriodicMediaEventScheduler providePeriodicMediaEventScheduler() {
        return new PeriodicMediaEventScheduler(mPeriodicSchedulerExecutor);
    }

    @Provides
    @Singleton
    public QOSCommunicationService provideQOSCommunicationService() {
        // Returns whatever AloysiusCommunicationService.getInstance() yields, typed as
        // QOSCommunicationService. The @Singleton scope means the component asks for it only once.
        return AloysiusCommunicationService.getInstance();
    }
}
