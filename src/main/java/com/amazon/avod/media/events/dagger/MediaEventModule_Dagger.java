/*
 * Builds the media event pipeline for Dagger. Each provider method makes or fetches one singleton,
 * and the component links them in layers: a shared scheduler and the database helper supplier,
 * then the event and report DAOs, the event queue, the report client and dispatcher services, and
 * finally the dispatcher and the bootstrap loader. Three providers take their objects from
 * AloysiusReportingExtensions and call waitOnInitializationUninterruptibly first, so they read
 * from it only after that call returns. The other providers build new objects from their injected
 * arguments plus process-wide instances such as AloysiusConfig, TelemetryReporter,
 * NetworkConnectionManager and ServiceClient.
 */
package com.amazon.avod.media.events.dagger;

import android.content.Context;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.JacksonJsonFactoryCache;
import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.BatchDispatcherListener;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventsDBOSupplier;
import com.amazon.avod.media.events.MediaReportDispatcherServices;
import com.amazon.avod.media.events.TelemetryBootstrapBridge;
import com.amazon.avod.media.events.TelemetryReporterAdapter;
import com.amazon.avod.media.events.clientapi.BoltMediaReportClient;
import com.amazon.avod.media.events.clientapi.MediaReportClient;
import com.amazon.avod.media.events.dao.MediaEventDAO;
import com.amazon.avod.media.events.dao.MediaReportDAO;
import com.amazon.avod.media.events.dao.SQLiteMediaReportDAO;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryReporter;

import dagger.Provides;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

@dagger.Module
public class MediaEventModule_Dagger {
    @Singleton
    @Provides
    public ScheduledExecutorService provideScheduledExecutorService() {
        // Because this is singleton scoped, the same pool is injected into the dispatcher, the
        // telemetry bootstrap bridge and the bootstrap loader, so all of their scheduled work
        // shares two core threads.
        return Executors.newScheduledThreadPool(2);
    }

    @Singleton
    @Provides
    public MediaEventsDBOSupplier provideDBOpenHelperSupplier(Context context) {
        AloysiusReportingExtensions.getInstance().waitOnInitializationUninterruptibly();
        return AloysiusReportingExtensions.getInstance().getDBOpenHelperSupplier();
    }

    @Singleton
    @Provides
    public MediaEventDAO provideMediaEventDAO(MediaEventsDBOSupplier dbOpenHelperSupplier) {
        // Dagger resolves the MediaEventsDBOSupplier argument before calling this, so the
        // extensions have already been waited on once; the DAO returned still comes from the
        // extensions, not from that argument.
        AloysiusReportingExtensions.getInstance().waitOnInitializationUninterruptibly();
        return AloysiusReportingExtensions.getInstance().getMediaEventDAO();
    }

    @Singleton
    @Provides
    public MediaReportDAO provideMediaReportDAO(MediaEventsDBOSupplier dbOpenHelperSupplier, Context context) {
        // Builds a new SQLite DAO on the reports database supplier held by the helper supplier.
        // This method does not wait itself, but its supplier argument comes from a provider that
        // does.
        return new SQLiteMediaReportDAO(dbOpenHelperSupplier.getMediaReportsDBSupplier(), AloysiusConfig.getInstance(), context);
    }

    @Singleton
    @Provides
    public MediaEventQueue provideMediaEventQueue(MediaEventDAO mediaEventDAO) {
        AloysiusReportingExtensions.getInstance().waitOnInitializationUninterruptibly();
        MediaEventQueue mediaEventQueue = AloysiusReportingExtensions.getInstance().getMediaEventQueue();
        TelemetryReporter telemetryReporter = TelemetryReporter.getInstance();
        // Consumers do not get the raw queue from the extensions: it is wrapped in a
        // TelemetryReporterAdapter with the TelemetryReporter instance and AloysiusConfig, so
        // every MediaEventQueue user in this graph, the dispatcher included, goes through the
        // adapter.
        return new TelemetryReporterAdapter(telemetryReporter, mediaEventQueue, AloysiusConfig.getInstance());
    }

    @Singleton
    @Provides
    public BatchDispatcherListener provideBatchDispatcherListener(Set<MediaEventProducer> mediaEventProducerSet) {
        // Receives the whole producer set the component collects, so producers added to that set
        // elsewhere reach the listener with no change here.
        return new BatchDispatcherListener(mediaEventProducerSet);
    }

    @Singleton
    @Provides
    public MediaEventDispatcher provideMediaEventDispatcher(MediaEventQueue mediaEventQueue, MediaReportDAO mediaReportDAO, MediaReportDispatcherServices mediaReportDispatcherServices, ScheduledExecutorService scheduledExecutorService, QosEventReporterFactory qosEventReporterFactory, BatchDispatcherListener batchDispatcherListener) {
        return new MediaEventDispatcher(mediaEventQueue, mediaReportDAO, mediaReportDispatcherServices, scheduledExecutorService, qosEventReporterFactory, batchDispatcherListener);
    }

    @Singleton
    @Provides
    public MediaReportDispatcherServices provideMediaReportDispatcherServices(MediaReportClient mediaReportClient) {
        // Pairs the injected client with a freshly made default config and the
        // NetworkConnectionManager instance; singleton scope keeps this to one build per
        // component.
        return new MediaReportDispatcherServices(mediaReportClient, new MediaReportDispatcherServices.MediaReportDispatcherServicesConfig(), NetworkConnectionManager.getInstance());
    }

    @Singleton
    @Provides
    public MediaReportClient provideMediaReportClient() {
        BoltMediaReportClient.MediaReportClientConfig mediaReportClientConfig = new BoltMediaReportClient.MediaReportClientConfig();
        BoltMediaReportClient.PlaybackHttpRequestBuilderFactory requestBuilderFactory = new BoltMediaReportClient.PlaybackHttpRequestBuilderFactory();
        // Takes no injected arguments, so it has no dependencies inside this module; it uses the
        // shared Jackson JSON factory and the ServiceClient instance.
        return new BoltMediaReportClient(requestBuilderFactory, JacksonJsonFactoryCache.JSON_FACTORY, ServiceClient.getInstance(), mediaReportClientConfig);
    }

    @Singleton
    @Provides
    public TelemetryBootstrapBridge provideTelemetryBootstrapBridge(ScheduledExecutorService scheduledExecutorService) {
        TelemetryReporter telemetryReporter = TelemetryReporter.getInstance();
        return new TelemetryBootstrapBridge(telemetryReporter, scheduledExecutorService);
    }

    @Singleton
    @Provides
    public AloysiusBootstrapLoader provideAppBootstrapLoader(MediaReportClient mediaReportClient, TelemetryBootstrapBridge telemetryBootstrapBridge, MediaEventDispatcher mediaEventDispatcher, MediaReportDispatcherServices mediaReportDispatcherServices, ScheduledExecutorService scheduledExecutorService) {
        // The loader gets both the dispatcher and the dispatcher services. Since both are
        // singletons, the services object is the same one the dispatcher was built with, wrapping
        // the same report client.
        return new AloysiusBootstrapLoader(mediaReportClient, telemetryBootstrapBridge, mediaEventDispatcher, mediaReportDispatcherServices, AloysiusConfig.getInstance(), AloysiusBootstrapLoader.AloysiusBootstrapLoaderConfig.getInstance(), scheduledExecutorService);
    }
}
