/*
 * Turns the device metrics asked for by a bootstrap response into a set of live event generators,
 * then polls each one on a shared single-thread scheduler and posts every result to the event bus.
 * process tears down the current generators and builds new ones from the desired metrics. enable
 * wraps each generator in a guarded runnable and schedules it at its own interval; disable shuts
 * the scheduler down and disables the generators. initialize must run before enable, because it
 * sets the lateinit executor and the Android context that battery generators need. isEnabled turns
 * repeated enable or disable calls into no-ops.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import android.content.Context

import com.amazon.avod.perf.Profiler
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.avod.sonarclientsdk.platform.NetworkPropertyAccessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.DeviceMetric
import com.amazon.pvsonaractionservice.metricType
import com.google.common.annotations.VisibleForTesting

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Controls the creation and polling of events from [SonarEventGenerator]s to the event bus.
 * It is responsible for:
 * 1. Instantiating the [SonarEventGenerator]s based on the desired device metrics
 * 2. Maintaining "runnable jobs" that poll from each [SonarEventGenerator] at some defined interval
 * 3. Posting the events from each [SonarEventGenerator] to the event bus
 */
internal class SonarEventGeneratorController(
    private val config: SonarConfigInterface, // Dependencies
    private val eventBus: SonarEventBus,
    private val networkPropertyAccessor: NetworkPropertyAccessor,
    private val sonarExceptionHandler: SonarExceptionHandler,
    private val deviceStatusReader: DeviceStatusReader
) : SonarInterruptibleComponent {
    /**
     * Changed only by enableEventGenerators and disableEventGenerators; updatePreferences uses it
     * to decide whether polling must be restarted.
     */
    var isEnabled = false
        private set
    /**
     * Candidate generator classes, fixed at construction; buildGeneratorsSet picks only from
     * these.
     */
    private val availableEventGenerators: MutableSet<Class<out SonarEventGenerator>> = mutableSetOf()
    /**
     * Live generators keyed by their runtime class, the same key used in runnableJobs and
     * scheduledJobs.
     */
    @VisibleForTesting
    val eventGenerators: MutableMap<Class<out SonarEventGenerator>, SonarEventGenerator> = HashMap()
    @VisibleForTesting
    val runnableJobs: MutableMap<Class<out SonarEventGenerator>, Runnable> = HashMap()
    /**
     * Futures from scheduleAtFixedRate, kept so one failing generator's job can be cancelled on
     * its own.
     */
    private val scheduledJobs: MutableMap<Class<out SonarEventGenerator>, ScheduledFuture<*>> = HashMap()

    /**
     * Single-thread scheduler, replaced by a new one whenever enable finds it shut down.
     */
    @VisibleForTesting
    lateinit var executor : ScheduledThreadPoolExecutor
        private set

    /**
     * Android context from initialize, needed only to build BatteryEventGenerator and dropped by
     * removeInstance.
     */
    private var context: Context? = null

    init {
        availableEventGenerators.add(BatteryEventGenerator::class.java)
        availableEventGenerators.add(CPUUsageEventGenerator::class.java)
        availableEventGenerators.add(AppCpuUsageEventGenerator::class.java)
        availableEventGenerators.add(SignalStrengthEventGenerator::class.java)
        // Only an explicit true picks the bits-per-second variant; false or null falls back to
        // GlobalThroughputGenerator, so exactly one global throughput class is a candidate.
        if (config.isGlobalThroughputBitsPerSecondEventEnabled == true)
            availableEventGenerators.add(GlobalThroughputBitsPerSecondGenerator::class.java)
        else availableEventGenerators.add(GlobalThroughputGenerator::class.java)
        availableEventGenerators.add(
            AppThroughputBitsPerSecondGenerator::class.java
        )
        availableEventGenerators.add(
            BufferDurationRequestEventGenerator::class.java
        )
        availableEventGenerators.add(
            SyeMetricsRequestEventGenerator::class.java
        )
        availableEventGenerators.add(
            NetworkClusterLabelRequestEventGenerator::class.java
        )
        availableEventGenerators.add(
            DeviceStatusEventGenerator::class.java
        )
    }

    private fun setUpEventGenerators(
        desiredMetrics: Collection<DeviceMetric>,
        context: SonarInternalContext
    ) {
        val generatorsToInstantiate = buildGeneratorsSet(desiredMetrics, context)

        // Instantiate all of the EventGenerators that have at least one metric handled in the bootstrapResponse
        val eventGeneratorsList = ArrayList<SonarEventGenerator>()
        // A class whose construction fails yields null and is skipped, so a metric can end up with
        // no generator and no error reaches the caller.
        for (generatorClass in generatorsToInstantiate) {
            val newEventGenerator = instantiateEventGenerator(generatorClass, context)
            if (newEventGenerator != null) {
                eventGeneratorsList.add(newEventGenerator)
            }
        }

        for (newEventGenerator in eventGeneratorsList) {
            // Keyed by runtime class, so a second instance of the same class would overwrite the
            // first.
            eventGenerators[newEventGenerator.javaClass] = newEventGenerator
        }
    }

    private fun buildGeneratorsSet(
        desiredMetrics: Collection<DeviceMetric>, sonarInternalContext: SonarInternalContext
    ): Set<Class<out SonarEventGenerator>> {
        // Inverts the candidate list: each metric type maps to every class that reports it, so one
        // desired metric may start several generators.
        val supportedEventGeneratorsByMetric: MutableMap<metricType?, MutableList<Class<out SonarEventGenerator>>?> =
            HashMap()
        for (eventClass in availableEventGenerators) {
            val metricTypes = AbstractEventGenerator.getProcessedDeviceMetricsByClass(eventClass)
            for (metricType in metricTypes) {
                if (supportedEventGeneratorsByMetric[metricType] == null) {
                    supportedEventGeneratorsByMetric[metricType] = ArrayList()
                }
                supportedEventGeneratorsByMetric[metricType]?.add(eventClass)
            }
        }
        // The LinkedHashSet drops a class wanted by several metrics and keeps first-seen order;
        // for example, metrics A and B both handled by one class give a single entry.
        val generatorsToInstantiate: MutableSet<Class<out SonarEventGenerator>> = LinkedHashSet()
        for (deviceMetric in desiredMetrics) {
            // Desired metrics that no candidate handles are skipped.
            val eventsForMetricType = supportedEventGeneratorsByMetric[deviceMetric.id] ?: continue
            for (eventClass in eventsForMetricType) {
                generatorsToInstantiate.add(eventClass)
            }
        }
        return generatorsToInstantiate
    }

    private fun instantiateEventGenerator(
        generatorClass: Class<out SonarEventGenerator>,
        context: SonarInternalContext
    ): SonarEventGenerator? {
        // Generators that need dependencies are built directly; every other class must have a
        // public no-argument constructor.
        if (generatorClass == AppCpuUsageEventGenerator::class.java) {
            return AppCpuUsageEventGenerator(context.metricReporter)
        }
        if (generatorClass == BatteryEventGenerator::class.java) {
            // Before initialize, or after removeInstance, the context is null, so no battery
            // generator is created.
            return if (this.context != null) BatteryEventGenerator(this.context!!) else null
        }
        if (generatorClass == SignalStrengthEventGenerator::class.java) {
            return SignalStrengthEventGenerator(networkPropertyAccessor)
        }
        if (generatorClass == AppThroughputBitsPerSecondGenerator::class.java) {
            return AppThroughputBitsPerSecondGenerator(context)
        }
        if (generatorClass == GlobalThroughputBitsPerSecondGenerator::class.java) {
            return GlobalThroughputBitsPerSecondGenerator(context)
        }
        if (generatorClass == DeviceStatusEventGenerator::class.java) {
            return DeviceStatusEventGenerator(deviceStatusReader)
        }
        // Reflection failures are logged and turned into null rather than thrown, so one bad class
        // doesn't stop the others from being set up.
        try {
            return generatorClass.getConstructor().newInstance()
        } catch (e: NoSuchMethodException) {
            DLog.errorf("No constructor with empty arguments for class " + generatorClass.simpleName)
        } catch (e: IllegalArgumentException) {
            DLog.errorf("Error calling constructor for class " + generatorClass.simpleName + " with given arguments")
        } catch (e: Exception) {
            DLog.errorf("Error calling constructor for class " + generatorClass.simpleName)
        }
        return null
    }

    /**
     * Must come before enable, because executor is lateinit and reading it in initializeExecutor
     * would otherwise throw.
     */
    fun initialize(context: Context) {
        this.context = context
        networkPropertyAccessor.initialize(context)
        executor = createExecutor()
    }

    @VisibleForTesting
    fun initializeRunnableJobs() {
        // Jobs are built only when none exist; disable clears them, so each enable after a disable
        // gets fresh runnables for the current generators.
        if (runnableJobs.isEmpty()) {
            for ((key, value) in eventGenerators) {
                runnableJobs[key] = Runnable {
                        // The handler runs poll and posts the event it returns. On failure the
                        // second block logs the error. When the config flag is exactly true, it
                        // also cancels this generator's future without interrupting it and drops
                        // its runnable, so only that generator stops.
                        sonarExceptionHandler.run(SonarCounterMetric.EVENT_GENERATOR_CONTROLLER, value.failureMetric, {
                            eventBus.postEvent(value.poll())
                        }, {
                            DLog.errorf("Sonar: error creating event for EventGenerator ${key.simpleName}")
                            if (config.isRemoveEventGeneratorAfterExceptionEnabled == true) {
                                scheduledJobs.remove(key)?.cancel(false)
                                runnableJobs.remove(key)
                            }
                        })
                }
            }
        }
    }

    private fun scheduleRunnableJobs() {
        for ((key, value) in eventGenerators) {
            // Each job starts with no delay and repeats every timeoutInMilliseconds; the non-null
            // assertion relies on initializeRunnableJobs having built a job for every generator
            // key.
            scheduledJobs[key] = executor.scheduleAtFixedRate(runnableJobs[key]!!, 0, value.timeoutInMilliseconds, TimeUnit.MILLISECONDS)
        }
    }

    @VisibleForTesting
    fun clearRunnableJobs() {
        val jobsToRemove = runnableJobs
        // shutdownNow interrupts a poll in progress and discards all pending runs, and the
        // executor stays unusable until initializeExecutor replaces it.
        executor.shutdownNow()
        jobsToRemove.clear()
    }

    private fun enableEventGenerators() {
        // Repeated calls return early, so jobs are never scheduled twice.
        if (isEnabled) return
        for (eventGenerator in eventGenerators.values) {
            eventGenerator.enable()
        }
        isEnabled = true

        // Order matters: the runnables must exist before scheduling reads them, and an executor
        // shut down by an earlier disable must be replaced or scheduling would be rejected.
        initializeRunnableJobs()
        initializeExecutor()
        scheduleRunnableJobs()
    }

    private fun disableEventGenerators() {
        if (!isEnabled) return
        // Polling is stopped before the generators are disabled.
        clearRunnableJobs()
        for (eventGenerator in eventGenerators.values) {
            eventGenerator.disable()
        }
        isEnabled = false
    }

    override fun enable() {
        enableEventGenerators()
    }

    override fun disable() {
        disableEventGenerators()
    }

    override fun process(sonarContext: SonarInternalContext) {
        val bootstrapResponse = sonarContext.bootstrapResponse
        // Clearing first means a new bootstrap response replaces the generator set instead of
        // adding to it; teardown also disables, so the new generators stay idle until the next
        // enable.
        tearDownEventGenerators() // Tear down existing event generators (if any)
        val desiredMetrics = bootstrapResponse.desiredDeviceMetrics
        setUpEventGenerators(desiredMetrics, sonarContext)
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        if (!isEnabled) {
            // If enableEventGenerators isn't started yet, still need to updatePreferences
            // even though event generators aren't enabled yet
            for (eventGenerator in eventGenerators.values) {
                eventGenerator.updatePreferences(sonarConfig)
            }
        } else {
            // Stopping and restarting rebuilds the runnables and reschedules them, so each job
            // uses whatever interval its generator reports after the update.
            disableEventGenerators()

            for (eventGenerator in eventGenerators.values) {
                eventGenerator.updatePreferences(sonarConfig)
            }

            enableEventGenerators()
        }
    }

    override fun removeInstance() {
        tearDownEventGenerators()

        // Without a context, a later process cannot create BatteryEventGenerator until initialize
        // runs again.
        context = null
    }

    private fun tearDownEventGenerators() {
        disableEventGenerators()
        // Each generator gets removeInstance only after it has been disabled.
        for (eventGenerator in eventGenerators.values) {
            eventGenerator.removeInstance()
        }
        eventGenerators.clear()
    }

    @VisibleForTesting
    fun initializeExecutor() {
        // Only a shut-down executor is replaced; a live one is reused.
        if (executor.isShutdown) {
            executor = createExecutor()
        }
    }

    @VisibleForTesting
    fun createExecutor() : ScheduledThreadPoolExecutor {
        // With one thread, all generators' polls run one after another, so a slow poll delays the
        // others.
        return ScheduledExecutorBuilder.newBuilderFor("SonarEventGeneratorController")
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .build()
    }
}
