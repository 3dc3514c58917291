package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor;
import com.amazon.avod.sonarclientsdk.monitor.active.cdnRank.CdnRankMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.ping.PingMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.TracerouteMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This class is the factory class for the Dagger2 provideActionProcessor factory generation
 */
public final class SonarModule_Dagger_ProvideActionsProcessorFactory implements Factory<ActionsProcessor> {
    /**
     * Providers are stored instead of instances, so the monitors are resolved on each get(), not
     * when the factory is built.
     */
    private final SonarModule_Dagger module;
    private final Provider<HttpMonitor> httpMonitorProvider;
    private final Provider<PingMonitor> pingMonitorProvider;
    private final Provider<TracerouteMonitor> tracerouteMonitorProvider;
    private final Provider<CdnRankMonitor> cdnRankMonitorProvider;

    /**
     * Constructor to create the factory.
     *
     * @param module The module variable to pick the provider from.
     * @param httpMonitorProvider Http Monitor Provider.
     * @param pingMonitorProvider Ping Monitor Provider.
     * @param tracerouteMonitorProvider Traceroute Monitor Provider.
     * @param cdnRankMonitorProvider Cdnrank Monitor Provider.
     */
    public SonarModule_Dagger_ProvideActionsProcessorFactory(final SonarModule_Dagger module,
                                                             final Provider<HttpMonitor> httpMonitorProvider,
                                                             final Provider<PingMonitor> pingMonitorProvider,
                                                             final Provider<TracerouteMonitor> tracerouteMonitorProvider,
                                                             final Provider<CdnRankMonitor> cdnRankMonitorProvider) {
        // Arguments are stored without null checks, so a null provider only fails on the first
        // get().
        this.module = module;
        this.httpMonitorProvider = httpMonitorProvider;
        this.pingMonitorProvider = pingMonitorProvider;
        this.tracerouteMonitorProvider = tracerouteMonitorProvider;
        this.cdnRankMonitorProvider = cdnRankMonitorProvider;
    }

    /**
     * Monitors are resolved in the order HTTP, ping, traceroute, CDN rank before the module method
     * runs. A provider that throws stops construction there.
     */
    @Override
    public ActionsProcessor get() {
        // Nothing is cached here. Each call makes the module build a new ActionsProcessor, so
        // single-instance behaviour depends on whatever wraps this factory.
        return provideActionsProcessor(module, this.httpMonitorProvider.get(),
                this.pingMonitorProvider.get(),
                this.tracerouteMonitorProvider.get(),
                this.cdnRankMonitorProvider.get());
    }

    /**
     * This method create a factory with the specified above.
     *
     * @param module The module to be used against the factory.
     * @param httpMonitorProvider Http Monitor Provider.
     * @param pingMonitorProvider Ping Monitor Provider.
     * @param tracerouteMonitorProvider Traceroute Monitor Provider.
     * @param cdnRankMonitorProvider Cdnrank Monitor Provider.
     * @return {@code SonarModule_Dagger_ProvideActionsProcessorFactory} the factory created from this method.
     */
    public static SonarModule_Dagger_ProvideActionsProcessorFactory create(final SonarModule_Dagger module,
                                                                           final Provider<HttpMonitor> httpMonitorProvider,
                                                                           final Provider<PingMonitor> pingMonitorProvider,
                                                                           final Provider<TracerouteMonitor> tracerouteMonitorProvider,
                                                                           final Provider<CdnRankMonitor> cdnRankMonitorProvider) {
        // This is equivalent to the constructor and also performs no argument checks.
        return new SonarModule_Dagger_ProvideActionsProcessorFactory(module, httpMonitorProvider, pingMonitorProvider, tracerouteMonitorProvider, cdnRankMonitorProvider);
    }

    /**
     * This method provide the actionProcessor.
     *
     * @param module actionProcessor module.
     * @param httpMonitor http monitor.
     * @param pingMonitor ping monitor.
     * @param tracerouteMonitor traceroute monitor.
     * @param cdnRankMonitor cdnrank monitor.
     * @return {@code ActionsProcessor} the actionsProcessor object.
     */
    public static ActionsProcessor provideActionsProcessor(final SonarModule_Dagger module,
                                                           final HttpMonitor httpMonitor,
                                                           final PingMonitor pingMonitor,
                                                           final TracerouteMonitor tracerouteMonitor,
                                                           final CdnRankMonitor cdnRankMonitor) {
        // checkNotNullFromProvides turns a null return from the @Provides method into a
        // NullPointerException here, before null can reach an injection site. Because the method
        // is static, callers that already hold the monitors can build without providers.
        return Preconditions.checkNotNullFromProvides(module.provideActionsProcessor(httpMonitor, pingMonitor, tracerouteMonitor, cdnRankMonitor));
    }
}
