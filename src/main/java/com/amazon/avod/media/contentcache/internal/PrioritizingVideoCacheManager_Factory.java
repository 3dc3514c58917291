/*
 * Builds PrioritizingVideoCacheManager objects for Dagger's dependency injection. It holds one
 * javax.inject Provider for each constructor dependency and resolves them only when an instance is
 * requested. The static create method wraps the eleven providers in a factory. get pulls one value
 * from each provider and hands them to newInstance, which passes them straight to the manager's
 * constructor in the same order. The only state is the provider fields, which the constructor sets
 * once.
 */
package com.amazon.avod.media.contentcache.internal;

import android.content.Context;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so get() is the single method the injector calls. The factory keeps
 * no manager of its own and builds a new one on every call.
 */
public final class PrioritizingVideoCacheManager_Factory implements Factory<PrioritizingVideoCacheManager> {
    /**
     * Providers are stored unresolved, so each dependency is looked up only when get() runs, not
     * when the factory is constructed.
     */
    private final Provider<BaseDrmSystem> drmSystemProvider;
    private final Provider<Context> appContextProvider;
    /**
     * Holds the provider passed in as contentSessionFactoryProvider. It supplies the
     * ContentSessionFactory argument.
     */
    private final Provider<ContentSessionFactory> contentManagerProvider;
    private final Provider<FileSystem> fileSystemProvider;
    private final Provider<ContentStore> contentStoreProvider;
    private final Provider<QoSEventManagerFactory> qosEventManagerFactoryProvider;
    private final Provider<ContentUrlFetcher> urlFetcherProvider;
    private final Provider<QosEventReporterFactory> qosEventReporterFactoryProvider;
    private final Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider;
    private final Provider<RendererSchemeController> rendererSchemeControllerProvider;
    private final Provider<ClientCacheConfig> clientCacheConfigProvider;

    /**
     * Stores each provider without null checks. A null provider is not caught here and only shows
     * up as a NullPointerException once get() dereferences it.
     */
    public PrioritizingVideoCacheManager_Factory(final Provider<BaseDrmSystem> drmSystemProvider,
                                                 final Provider<Context> appContextProvider,
                                                 final Provider<ContentSessionFactory> contentSessionFactoryProvider,
                                                 final Provider<FileSystem> fileSystemProvider,
                                                 final Provider<ContentStore> contentStoreProvider,
                                                 final Provider<QoSEventManagerFactory> qosEventManagerFactoryProvider,
                                                 final Provider<ContentUrlFetcher> urlFetcherProvider,
                                                 final Provider<QosEventReporterFactory> qosEventReporterFactoryProvider,
                                                 final Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider,
                                                 final Provider<RendererSchemeController> rendererSchemeControllerProvider,
                                                 final Provider<ClientCacheConfig> clientCacheConfigProvider) {
        this.drmSystemProvider = drmSystemProvider;
        this.appContextProvider = appContextProvider;
        // The constructor parameter and the field have different names, so a search for one name
        // will not find the other.
        this.contentManagerProvider = contentSessionFactoryProvider;
        this.fileSystemProvider = fileSystemProvider;
        this.contentStoreProvider = contentStoreProvider;
        this.qosEventManagerFactoryProvider = qosEventManagerFactoryProvider;
        this.urlFetcherProvider = urlFetcherProvider;
        this.qosEventReporterFactoryProvider = qosEventReporterFactoryProvider;
        this.playbackNativeLibrariesLoaderProvider = playbackNativeLibrariesLoaderProvider;
        this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
        this.clientCacheConfigProvider = clientCacheConfigProvider;
    }

    @Override
    public PrioritizingVideoCacheManager get() {
        // Calls each provider's get() once per call, in parameter order. Whether it returns a
        // shared object or a fresh one depends on how that provider is bound. Every parameter has
        // a distinct type, so misordering these arguments would fail to compile rather than
        // silently miswire.
        return newInstance(drmSystemProvider.get(), appContextProvider.get(), contentManagerProvider.get(), fileSystemProvider.get(), contentStoreProvider.get(), qosEventManagerFactoryProvider.get(), urlFetcherProvider.get(), qosEventReporterFactoryProvider.get(), playbackNativeLibrariesLoaderProvider.get(), rendererSchemeControllerProvider.get(), clientCacheConfigProvider.get());
    }

    /**
     * Returns a new factory over the given providers. Nothing is cached, so two calls give two
     * independent factories that may still share the same providers.
     */
    public static PrioritizingVideoCacheManager_Factory create(final Provider<BaseDrmSystem> drmSystemProvider,
                                                               final Provider<Context> appContextProvider,
                                                               final Provider<ContentSessionFactory> contentSessionFactoryProvider,
                                                               final Provider<FileSystem> fileSystemProvider,
                                                               final Provider<ContentStore> contentStoreProvider,
                                                               final Provider<QoSEventManagerFactory> qosEventManagerFactoryProvider,
                                                               final Provider<ContentUrlFetcher> urlFetcherProvider,
                                                               final Provider<QosEventReporterFactory> qosEventReporterFactoryProvider,
                                                               final Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider,
                                                               final Provider<RendererSchemeController> rendererSchemeControllerProvider,
                                                               final Provider<ClientCacheConfig> clientCacheConfigProvider) {
        return new PrioritizingVideoCacheManager_Factory(drmSystemProvider, appContextProvider, contentSessionFactoryProvider, fileSystemProvider, contentStoreProvider, qosEventManagerFactoryProvider, urlFetcherProvider, qosEventReporterFactoryProvider, playbackNativeLibrariesLoaderProvider, rendererSchemeControllerProvider, clientCacheConfigProvider);
    }

    /**
     * Builds the manager directly from already resolved values, with no provider lookups, for
     * callers that hold the dependencies themselves. No argument is checked here; any validation
     * is left to the manager's constructor.
     */
    public static PrioritizingVideoCacheManager newInstance(final BaseDrmSystem drmSystem,
                                                            final Context appContext,
                                                            final ContentSessionFactory contentSessionFactory,
                                                            final FileSystem fileSystem,
                                                            final ContentStore contentStore,
                                                            final QoSEventManagerFactory qosEventManagerFactory,
                                                            final ContentUrlFetcher urlFetcher,
                                                            final QosEventReporterFactory qosEventReporterFactory,
                                                            final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader,
                                                            final RendererSchemeController rendererSchemeController,
                                                            final ClientCacheConfig clientCacheConfig) {
        // Passes the arguments to the constructor in the order they arrive. A change to that
        // constructor's signature must be mirrored here, in get() and in create() to keep the
        // three in step.
        return new PrioritizingVideoCacheManager(drmSystem, appContext, contentSessionFactory, fileSystem, contentStore, qosEventManagerFactory, urlFetcher, qosEventReporterFactory, playbackNativeLibrariesLoader, rendererSchemeController, clientCacheConfig);
    }
}
