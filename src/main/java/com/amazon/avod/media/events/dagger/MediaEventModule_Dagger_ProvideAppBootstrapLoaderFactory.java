/*
 * Dagger factory for the AloysiusBootstrapLoader binding. It holds the module and one provider per
 * dependency. Each get() pulls the report client, telemetry bridge, dispatcher, dispatcher
 * services and executor from those providers, then passes them to the module's
 * provideAppBootstrapLoader through a static helper that rejects a null result. The constructor
 * and create only store references, so nothing is built until get() runs.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaReportDispatcherServices;
import com.amazon.avod.media.events.TelemetryBootstrapBridge;
import com.amazon.avod.media.events.clientapi.MediaReportClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideAppBootstrapLoaderFactory implements Factory<AloysiusBootstrapLoader> {
    /**
     * Fields are declared in a different order than the constructor takes them. Only the order of
     * the constructor and the get() arguments matters, because those must follow the module
     * method's parameter list.
     */
    private final Provider<MediaEventDispatcher> mediaEventDispatcherProvider;
    private final Provider<MediaReportClient> mediaReportClientProvider;
    private final MediaEventModule_Dagger module;
    private final Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider;
    private final Provider<TelemetryBootstrapBridge> telemetryBootstrapBridgeProvider;
    private final Provider<ScheduledExecutorService> executorServiceProvider;

    public MediaEventModule_Dagger_ProvideAppBootstrapLoaderFactory(MediaEventModule_Dagger module, Provider<MediaReportClient> mediaReportClientProvider, Provider<TelemetryBootstrapBridge> telemetryBootstrapBridgeProvider, Provider<MediaEventDispatcher> mediaEventDispatcherProvider, Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider, Provider<ScheduledExecutorService> executorServiceProvider) {
        this.module = module;
        this.mediaReportClientProvider = mediaReportClientProvider;
        this.telemetryBootstrapBridgeProvider = telemetryBootstrapBridgeProvider;
        this.mediaEventDispatcherProvider = mediaEventDispatcherProvider;
        this.mediaReportDispatcherServicesProvider = mediaReportDispatcherServicesProvider;
        this.executorServiceProvider = executorServiceProvider;
    }

    /**
     * Each call asks every provider again and calls the module method again, so whether the
     * dependencies and the loader are shared depends on how the component wraps these providers
     * and this factory.
     */
    public AloysiusBootstrapLoader get() {
        return provideAppBootstrapLoader(this.module, this.mediaReportClientProvider.get(), this.telemetryBootstrapBridgeProvider.get(), this.mediaEventDispatcherProvider.get(), this.mediaReportDispatcherServicesProvider.get(), this.executorServiceProvider.get());
    }

    /**
     * Only stores its arguments; it resolves no dependency and calls no module method.
     */
    public static MediaEventModule_Dagger_ProvideAppBootstrapLoaderFactory create(MediaEventModule_Dagger module, Provider<MediaReportClient> mediaReportClientProvider, Provider<TelemetryBootstrapBridge> telemetryBootstrapBridgeProvider, Provider<MediaEventDispatcher> mediaEventDispatcherProvider, Provider<MediaReportDispatcherServices> mediaReportDispatcherServicesProvider, Provider<ScheduledExecutorService> executorServiceProvider) {
        return new MediaEventModule_Dagger_ProvideAppBootstrapLoaderFactory(module, mediaReportClientProvider, telemetryBootstrapBridgeProvider, mediaEventDispatcherProvider, mediaReportDispatcherServicesProvider, executorServiceProvider);
    }

    /**
     * Being static, it can be called with already resolved arguments and no factory instance;
     * checkNotNullFromProvides throws NullPointerException if the module method returns null.
     */
    public static AloysiusBootstrapLoader provideAppBootstrapLoader(MediaEventModule_Dagger instance, MediaReportClient mediaReportClient, TelemetryBootstrapBridge telemetryBootstrapBridge, MediaEventDispatcher mediaEventDispatcher, MediaReportDispatcherServices mediaReportDispatcherServices, ScheduledExecutorService executorService) {
        return Preconditions.checkNotNullFromProvides(instance.provideAppBootstrapLoader(mediaReportClient, telemetryBootstrapBridge, mediaEventDispatcher, mediaReportDispatcherServices, executorService));
    }
}
