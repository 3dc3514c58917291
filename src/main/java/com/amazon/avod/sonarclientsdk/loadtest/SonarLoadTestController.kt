package com.amazon.avod.sonarclientsdk.loadtest

import com.amazon.avod.core.constants.UrlType
import com.amazon.avod.media.contentcache.VideoCacheManager
import com.amazon.avod.perf.Profiler
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.HeadlessStreamingControllerInterface
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.util.DLog

import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Class defining how load test is performed, when triggered. Delegate it to headless controller.
 */
internal class SonarLoadTestController(private val headlessStreamingController: HeadlessStreamingControllerInterface) : SonarComponent {
    /** Current [SonarConfigInterface] */
    private var config: SonarConfigInterface? = null

    /** Current [SonarInternalContext] */
    private var sonarContext: SonarInternalContext? = null

    /**
     * Scheduled thread pool executor service with a single thread.
     */
    private val scheduledExecutorService: ScheduledThreadPoolExecutor = ScheduledExecutorBuilder.newBuilder("SonarLoadTestController")
        .withFixedThreadPoolSize(1)
        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
        .build()

    /**
     * Initializes [SonarLoadTestController] and the headless controller it delegates network access to.
     * @param config of the current [SonarClient]
     */
    fun initialize(config: SonarConfigInterface, videoCacheManager: VideoCacheManager){
        // The headless controller is initialized before config is stored, so if that call throws,
        // config stays null and every later method here does nothing.
        DLog.logf("Sonar: Initialize SonarLoadTestController with $headlessStreamingController ")
        // initialize the headless streaming controller
        headlessStreamingController.initialize(videoCacheManager)
        this.config = config
    }

    /**
     * The context is stored first because reportMetric reads it. CREATE is counted on every call,
     * even when the load test is disabled or config is still null.
     */
    override fun process(sonarContext: SonarInternalContext) {
        this.sonarContext = sonarContext
        reportMetric(ComponentMethod.CREATE)
        // Config is null until initialize has run, so calling process earlier starts no load test.
        config?.let { config ->
            if (config.isSonarLoadTestEnabled) {
                reportMetric(ComponentMethod.PROCESS)
                // start the load test if the trigger has been initiated
                initializeLoadTest(config.loadTestTargetTitleId, config.loadTestUrlType)
            }
        }
    }

    /**
     * The enable check uses the config stored at initialize, not sonarConfig. Only duration, max
     * bitrate and target CDN are taken from sonarConfig, and the stored config is never replaced.
     */
    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        config?.let { config ->
            if (config.isSonarLoadTestEnabled) {
                //update the test duration if the config values change at run time
                headlessStreamingController.configure(
                    sonarConfig.sonarLoadTestDuration,
                    sonarConfig.sonarLoadTestMaxBitrateKbps,
                    sonarConfig.loadTestTargetCDN
                )
            }
        }
    }

    /**
     * The headless cache is cleared only when the stored config has the load test enabled. It is
     * left untouched before initialize.
     */
    override fun removeInstance() {
        config?.let { config ->
            if (config.isSonarLoadTestEnabled) {
                headlessStreamingController.clearCache()
            }
        }
    }

    /**
     * Nothing is reported when the context or its reporter is null, for example when this is
     * called before process.
     */
    private fun reportMetric(componentMethod: ComponentMethod){
        sonarContext?.metricReporter?.reportCounter(SonarCounterMetric.LOAD_TEST_CONTROLLER, componentMethod)
    }

    /**
     * Execute load test using headless controller (send network traffic)
     * @param tileId is the id of title being cached.
     * @param urlType  is the url type being used.
     */
    private fun initializeLoadTest(
            tileId: String,
            urlType: UrlType
    ) {
        // The enable flag is checked again here, so this private entry point sends no traffic when
        // the load test is disabled.
        config?.let { config ->
            if (config.isSonarLoadTestEnabled) {
                headlessStreamingController.cacheTitle(tileId, urlType)
            }
        }
    }
}
