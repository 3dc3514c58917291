/*
 * Dagger factory for MediaEventDispatcher, the widest binding in the pipeline. It keeps one
 * provider for each of six dependencies: the event queue, the report DAO, the dispatcher services,
 * the scheduler, the QoS reporter factory and the batch listener. get() resolves all of them and
 * passes them to the module's provideMediaEventDispatcher. A static helper makes that call and
 * turns a null result into a NullPointerException. The constructor and create only store
 * references.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.BatchDispatcherListener;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaReportDispatcherServices;
import com.amazon.avod.media.events.dao.MediaReportDAO;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideMediaEventDispatcherFactory implements Factory<MediaEventDispatcher> {
    /**
     * Fields are declared in a different order than the constructor takes them; the constructor
     * and get() must both follow the module method's parameter order.
     */
    private final Provider<BatchDispatcherListener> batchDispatcherListenerProvider;
    private final Provider<MediaReportDAO> mediaReportDAOProvider;
    private final Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider;
    private final MediaEventModule_Dagger module;
    private final Provider<QosEventReporterFactory> reporterFactoryProvider;
    private final Provider<MediaEventQueue> queueProvider;
    private final Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;

    /**
     * Stores providers only, so building this factory does not trigger the extensions'
     * initialization waits that the queue and DAO bindings perform.
     */
    public MediaEventModule_Dagger_ProvideMediaEventDispatcherFactory(MediaEventModule_Dagger module, Provider<MediaEventQueue> queueProvider, Provider<MediaReportDAO> mediaReportDAOProvider, Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider, Provider<ScheduledExecutorService> scheduledExecutorServiceProvider, Provider<QosEventReporterFactory> reporterFactoryProvider, Provider<BatchDispatcherListener> batchDispatcherListenerProvider) {
        this.module = module;
        this.queueProvider = queueProvider;
        this.mediaReportDAOProvider = mediaReportDAOProvider;
        this.mediaReportDispatcherServicesProvider = mediaReportDispatcherServicesProvider;
        this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
        this.reporterFactoryProvider = reporterFactoryProvider;
        this.batchDispatcherListenerProvider = batchDispatcherListenerProvider;
    }

    public MediaEventDispatcher get() {
        // Java evaluates these arguments left to right. Resolving the queue first runs the helper
        // supplier, DAO and queue providers, each of which waits on the extensions, before the
        // report DAO, services, executor, reporter factory and listener are requested.
        return provideMediaEventDispatcher(this.module, this.queueProvider.get(), this.mediaReportDAOProvider.get(), this.mediaReportDispatcherServicesProvider.get(), this.scheduledExecutorServiceProvider.get(), this.reporterFactoryProvider.get(), this.batchDispatcherListenerProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideMediaEventDispatcherFactory create(MediaEventModule_Dagger module, Provider<MediaEventQueue> queueProvider, Provider<MediaReportDAO> mediaReportDAOProvider, Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider, Provider<ScheduledExecutorService> scheduledExecutorServiceProvider, Provider<QosEventReporterFactory> reporterFactoryProvider, Provider<BatchDispatcherListener> batchDispatcherListenerProvider) {
        // Only stores its arguments; no dependency is resolved here.
        return new MediaEventModule_Dagger_ProvideMediaEventDispatcherFactory(module, queueProvider, mediaReportDAOProvider, mediaReportDispatcherServicesProvider, scheduledExecutorServiceProvider, reporterFactoryProvider, batchDispatcherListenerProvider);
    }

    public static MediaEventDispatcher provideMediaEventDispatcher(MediaEventModule_Dagger instance, MediaEventQueue queue, MediaReportDAO mediaReportDAO, MediaReportDispatcherServices mediaReportDispatcherServices, ScheduledExecutorService scheduledExecutorService, QosEventReporterFactory reporterFactory, BatchDispatcherListener batchDispatcherListener) {
        // Being static, it can be used with already resolved arguments; checkNotNullFromProvides
        // throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaEventDispatcher(queue, mediaReportDAO, mediaReportDispatcherServices, scheduledExecutorService, reporterFactory, batchDispatcherListener));
    }
}
