/*
 * Produces GlobalThroughputEvent instances from one BandwidthStats object held in a process-wide
 * companion. Constructing a generator starts that object, and removing an instance stops it. Each
 * poll hands the shared stats to GlobalThroughputEvent.Factory, and an isRunning flag keeps start
 * and stop from being repeated.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.GlobalThroughputEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.DLog

/**
 * Global throughput of device traffic.
 */
@Deprecated(
    "Deprecated to avoid ambiguity in unit of the metric in generated event",
    ReplaceWith("GlobalThroughputBitsPerSecondGenerator()"),
    DeprecationLevel.WARNING
)
class GlobalThroughputGenerator : AbstractEventGenerator() {

    init {
        /**
         * Start the shared BandwidthStats if it is supported and not already running. The
         * BandwidthStats instance lives in Factory, so all generator instances share it.
         * This runs before pollingFailureMetric and pollingTimeoutInMilliseconds are initialized.
         */
        Factory.initialize()
    }

    companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(GlobalThroughputEvent::class.java)
        }
    }

    override val pollingFailureMetric = ComponentMethod.GLOBAL_THROUGHPUT_EVENT

    override val pollingTimeoutInMilliseconds: Long = 1000L

    override fun generateEvent(): GlobalThroughputEvent {
        return Factory.createGlobalThroughputEvent()
    }

    override fun removeInstance() {
        // Stops the shared stats before the base cleanup. Because every generator uses the same
        // object, this halts it for any other live generator until a new construction calls
        // initialize again.
        Factory.stop()
        super.removeInstance()
    }

    internal abstract class Factory {
        companion object {
            /**
             * Created once when the companion is first used, so every generator instance reads and
             * controls this same object.
             */
            private val bwStats: BandwidthStats = BandwidthStats.newInstance(-1)

            /**
             * Set only after start succeeds and cleared after stop, so repeated initialize or stop
             * calls do nothing.
             */
            private var isRunning = false

            fun initialize() {
                if (BandwidthStats.isSupported()) {
                    if (!isRunning) {
                        try {
                            bwStats.start()
                            isRunning = true
                        } catch (e: IllegalStateException) {
                            DLog.exceptionf(e, "Unable to instantiate BandwidthStats")
                        }
                    }
                }
            }

            fun createGlobalThroughputEvent(): GlobalThroughputEvent {
                return GlobalThroughputEvent.Factory.createEvent(bwStats)
            }

            fun stop() {
                // When BandwidthStats is unsupported, initialize never started it, so there is
                // nothing to stop.
                if (BandwidthStats.isSupported()) {
                    if (isRunning) {
                        bwStats.stop()
                        isRunning = false
                    }
                }
            }
        }
    }
}
