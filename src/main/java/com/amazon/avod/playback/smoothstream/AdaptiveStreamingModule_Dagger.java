/*
 * Assembles the streaming stack by including twelve other modules and adds four bindings of its
 * own: an advertising-id collector handed in from outside, one shared ClientCacheConfig, and
 * interface-to-implementation mappings for content sessions and video presentation reporting. The
 * collector is captured at construction, so this module must be built with it before the component
 * that uses it is created.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.autobahntraceroute.AutobahnTracerouteModule_Dagger;
import com.amazon.avod.content.CompositeContentSessionFactory;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger;
import com.amazon.avod.drm.DrmModule_Dagger;
import com.amazon.avod.media.contentcache.ContentCachingModule_Dagger;
import com.amazon.avod.media.contentcache.internal.ClientCacheConfig;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger;
import com.amazon.avod.media.guice.MediaModule_Dagger;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playerheuristics.PlayerHeuristicsModule_Dagger;
import com.amazon.avod.qos.QoSModule_Dagger;
import com.amazon.avod.qos.SimpleVideoPresentationEventReporter;
import com.amazon.avod.smoothstream.DashModule_Dagger;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger;
import com.google.common.base.Preconditions;

import dagger.Provides;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

/**
 * Dependency injection for the Adaptive Streaming module.
 */
@dagger.Module( includes = {
    MediaEventModule_Dagger.class,
    AloysiusReporterModule_Dagger.class,
    QoSModule_Dagger.class,
    DrmModule_Dagger.class,
    MediaModule_Dagger.class,
    ContentModule_Dagger.class,
    ContentCachingModule_Dagger.class,
    DashModule_Dagger.class,
    SmoothStreamModule_Dagger.class,
    PlayerHeuristicsModule_Dagger.class,
    SonarModule_Dagger.class,
    AutobahnTracerouteModule_Dagger.class
} )
public class AdaptiveStreamingModule_Dagger {

    // Held for the module's lifetime and the only binding whose value comes from outside the
    // graph.
    private final AdvertisingIdCollector mAdvertisingIdCollector;

    public AdaptiveStreamingModule_Dagger(@Nonnull final AdvertisingIdCollector advertisingIdCollector) {
        // Rejects null at construction with a NullPointerException, so the provider below cannot
        // hand out null later.
        mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
    }

    // Returns the stored field, so every injection point receives the caller's own collector
    // instance.
    @Provides
    @Singleton
    AdvertisingIdCollector provideAdIdProvider() {
        return mAdvertisingIdCollector;
    }

    // Singleton scope means the component builds one ClientCacheConfig through its no-arg
    // constructor and shares it; unscoped, each injection would get a fresh object.
    @Provides
    @Singleton
    ClientCacheConfig providePlaybackClientsConfig() {
        return new ClientCacheConfig();
    }

    // Binds the ContentSessionFactory interface to CompositeContentSessionFactory, which the graph
    // builds itself; the scope caches the first result for the component.
    @Provides
    @Singleton
    ContentSessionFactory provideContentSessionFactory(final CompositeContentSessionFactory compositeContentSessionFactory) {
        return compositeContentSessionFactory;
    }

    // Unscoped, so each request resolves SimpleVideoPresentationEventReporter again; whether
    // instances repeat depends on that type's own scope.
    @Provides
    VideoPresentationEventReporter provideVideoPresentationEventReporter(final SimpleVideoPresentationEventReporter simpleReporter) {
        return simpleReporter;
    }
}
