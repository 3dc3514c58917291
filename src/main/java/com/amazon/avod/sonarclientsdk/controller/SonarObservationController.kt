/*
 * Holds back a single pending observation notification and hands it to the SonarController only
 * when the rebuffer tracker reports its conditions met. initialize must run first: it registers on
 * the event bus and builds the tracker only when the bootstrap config enables this controller, and
 * every handler returns early otherwise. A rebuffer start schedules a timeout task on a shared
 * Timer. A rebuffer end records the rebuffer and cancels that task, and the timeout event sets the
 * tracker's timeout flag. Each of these, like each incoming notification, re-checks the conditions
 * through sendNotification, and a successful send clears both the notification and the tracker.
 */
package com.amazon.avod.sonarclientsdk.controller

import com.amazon.avod.sonarclientsdk.SonarNotification
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEndEvent
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.util.EventStatisticsAggregator
import com.amazon.avod.sonarclientsdk.platform.util.RebufferTracker
import com.amazon.avod.util.DLog
import com.google.common.eventbus.Subscribe
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Holds back observation notifications until the rebuffer conditions are met,
 * re-checking them on rebuffer end and on rebuffer timeout.
 */
class SonarObservationController {
    private var sonarEventBus: SonarEventBus? = null
    private var exceptionHandler: SonarExceptionHandler? = null
    private var sonarController: SonarController? = null
    private var config: SonarConfigInterface? = null
    private var sonarContext: SonarInternalContext? = null
    internal var rebufferTracker: RebufferTracker? = null
    private var rebufferTimeoutDurationSeconds: Long? = null
    /**
     * One Timer per instance runs every timeout task this controller schedules.
     */
    private val timeoutTimer = Timer()
    /**
     * Holds only the most recently scheduled task, which is the one a rebuffer end cancels.
     */
    internal var timeoutTask: TimerTask? = null
    /**
     * At most one notification waits at a time; a newer one replaces it.
     */
    private var notification: SonarNotification<Any>? = null

    fun initialize(
        config: SonarConfigInterface,
        sonarEventBus: SonarEventBus,
        exceptionHandler: SonarExceptionHandler,
        sonarInternalContext: SonarInternalContext,
        sonarController: SonarController
    ) {
        DLog.logf("SonarObservationController: Initialized")
        this.config = config
        // only turn on rebuffer controller if it is enabled by config.
        if (sonarInternalContext.bootstrapResponse.sonarObservationControllerConfig.isPresent) {
            val isSonarObservationControllerEnabled: Boolean = sonarInternalContext.bootstrapResponse.sonarObservationControllerConfig.get().isSonarObservationControllerEnabled
            if (isSonarObservationControllerEnabled) {
                this.sonarEventBus = sonarEventBus
                sonarEventBus.registerEventBusHandler(this)
                this.exceptionHandler = exceptionHandler
                this.sonarController = sonarController
                this.sonarContext = sonarInternalContext
                val observationControlTimeWindowSeconds = sonarInternalContext.bootstrapResponse.sonarObservationControllerConfig.get().observationControlTimeWindowSeconds
                // A 60 second window becomes 60000 ms for the aggregator; the !! throws if the
                // window is null, and this code is not wrapped by the exception handler.
                val observationControlTimeWindowMilliSeconds = TimeUnit.MILLISECONDS.convert(observationControlTimeWindowSeconds!!.toLong(), TimeUnit.SECONDS)
                val minRebuffersCountForObservation = sonarInternalContext.bootstrapResponse.sonarObservationControllerConfig.get().minRebuffersCountForObservation
                rebufferTracker = RebufferTracker(EventStatisticsAggregator(observationControlTimeWindowMilliSeconds), minRebuffersCountForObservation.toInt())
                // If this value is null, isInitialized stays false even though the controller is
                // enabled.
                rebufferTimeoutDurationSeconds = sonarInternalContext.bootstrapResponse.sonarObservationControllerConfig.get().minLongRebufferDurationSecondsForObservation
            }
        }
    }

    @Subscribe
    fun handleUnexpectedRebufferEvent(event: UnexpectedRebufferEvent) {
        if (!this.isInitialized) {
            return
        }
        DLog.logf("SonarObservationController: Received UnexpectedRebufferEvent")
        exceptionHandler!!.run(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER_EXCEPTION, ComponentMethod.HANDLE_UNEXPECTED_REBUFFER_EVENT) {
            if (rebufferTimeoutDurationSeconds != null) {
                // For example, a 5 second setting gives a 5000 ms delay before the task runs.
                val rebufferTimeoutDurationMillis = TimeUnit.MILLISECONDS.convert(rebufferTimeoutDurationSeconds!!, TimeUnit.SECONDS)
                timeoutTask = ObservationTimeoutTask(sonarEventBus!!)
                timeoutTimer.schedule(timeoutTask, rebufferTimeoutDurationMillis)
            }
        }
    }

    @Subscribe
    fun handleObservationTimeoutEvent(event: ObservationTimeoutEvent) {
        if (!this.isInitialized) {
            return
        }
        exceptionHandler!!.run(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER_EXCEPTION, ComponentMethod.HANDLE_OBSERVATION_TIMEOUT_EVENT) {
            // Sets the tracker's timeout flag, then re-checks whether the pending notification can
            // now go out.
            rebufferTracker!!.receivedTimeout = true
            sendNotification()
        }
    }

    @Subscribe
    fun handleUnexpectedRebufferEndEvent(event: UnexpectedRebufferEndEvent) {
        if (!this.isInitialized) {
            return
        }
        exceptionHandler!!.run(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER_EXCEPTION, ComponentMethod.HANDLE_UNEXPECTED_REBUFFER_END_EVENT) {
            // The nanosecond timestamp is converted to milliseconds to match the aggregator's
            // millisecond window, e.g. 2500000000 ns becomes 2500 ms.
            rebufferTracker!!.insertRebuffer(TimeUnit.MILLISECONDS.convert(event.timestampInNanos, TimeUnit.NANOSECONDS))
            // Stops this rebuffer's timeout from firing after it has ended; it does nothing when
            // no task was scheduled.
            timeoutTask?.cancel()
            DLog.logf("SonarObservationController: Received UnexpectedRebufferEndEvent")
            sendNotification()
        }
    }

    fun waitBeforeSendNotification(sonarNotification: SonarNotification<Any>) {
        if (!this.isInitialized) {
            return
        }
        exceptionHandler!!.run(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER_EXCEPTION, ComponentMethod.RECEIVE_UX_NOTIFICATION) {
            // A notification still pending at this point is counted as blocked before it is
            // overwritten.
            if (notification != null) {
                reportMetric(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER, ComponentMethod.BLOCK_OBSERVATION)
            }
            DLog.logf("SonarObservationController: Ack receiving observation, overriding any prev observation")
            notification = sonarNotification
            sendNotification()
        }
    }

    internal fun sendNotification() {
        if (!this.isInitialized) {
            return
        }
        // This check comes before the null test, so SUSPEND_OBSERVATION is reported even when no
        // notification is pending, such as on a rebuffer end with nothing queued.
        if (!rebufferTracker!!.rebufferConditionsMet()) {
            reportMetric(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER, ComponentMethod.SUSPEND_OBSERVATION)
            return
        }
        DLog.logf("SonarObservationController: Sending observation $notification")
        if (notification != null) {
            sonarController!!.sendNotification(notification!!)
            // Resetting also clears the tracker, so the next notification must meet the rebuffer
            // conditions again from scratch.
            reset()
            reportMetric(SonarCounterMetric.SONAR_OBSERVATION_CONTROLLER, ComponentMethod.SHOW_OBSERVATION)
        }
    }

    internal fun reset() {
        DLog.logf("SonarObservationController: reset")
        notification = null
        // Dereferences the tracker, so it must run only after initialize has built it.
        rebufferTracker!!.clear()
    }

    internal val isInitialized: Boolean
        get() {
            // If initialize never ran, sonarEventBus is null and the chain stops before config!!
            // is reached; the config flag is read again on every call, apart from the bootstrap
            // flag.
            return sonarEventBus != null &&
                    rebufferTracker != null &&
                    sonarController != null &&
                    exceptionHandler != null &&
                    rebufferTimeoutDurationSeconds != null &&
                    config!!.isSonarObservationControllerEnabled
        }

    private fun reportMetric(metricEvent: SonarCounterMetric, componentMethod: ComponentMethod) {
        // sonarContext is set only when the controller is enabled, so otherwise metrics are
        // dropped.
        if (sonarContext != null) {
            sonarContext!!.metricReporter.reportCounter(metricEvent, componentMethod)
        }
    }
}
