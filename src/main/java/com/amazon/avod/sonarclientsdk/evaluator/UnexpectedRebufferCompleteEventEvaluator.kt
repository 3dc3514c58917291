/*
 * Turns a rebuffer's lifecycle into a single completion event and passes trigger start and end to
 * the base evaluator. An UnexpectedRebufferEvent starts the RebufferTracker and goes to
 * handleTriggerStartEvent; an end, player-closed or timeout event then calls
 * reportRebufferComplete, which reads the tracked start time, stops tracking and posts an
 * UnexpectedRebufferCompleteEvent carrying start and end times. Because this evaluator registers
 * itself on the bus, that event reaches handleEvent, which stores it as the latest completion and
 * passes it to handleTriggerEndEvent. initialize must run first to register the handlers, set the
 * lateinit fields and build the tracker, and the handlers check those fields before use.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.evaluator.rebuffer.RebufferTracker
import com.amazon.avod.sonarclientsdk.event.PlayerClosedEvent
import com.amazon.avod.sonarclientsdk.event.RebufferTimeoutEvent
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferCompleteEvent
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEndEvent
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.google.common.eventbus.Subscribe

class UnexpectedRebufferCompleteEventEvaluator(exceptionHandler: SonarExceptionHandler) :
    AsyncSonarEventEvaluator(exceptionHandler) {
    /**
     * Volatile so the value written by an event handler is visible to other threads; it holds only
     * the most recent completion event.
     */
    @Volatile
    internal var latestRebufferCompleteEvent: UnexpectedRebufferCompleteEvent? = null
    internal lateinit var rebufferTracker: RebufferTracker
    override lateinit var sonarConfig: SonarConfigInterface
    override lateinit var sonarContext: SonarInternalContext
    internal lateinit var sonarEventBus: SonarEventBus

    override val triggerEventId: String = "UnexpectedRebufferEvent"

    override val sonarCounterMetric: SonarCounterMetric = SonarCounterMetric.REBUFFER_COMPLETE_EVALUATOR

    override fun initialize(
        sonarEventBus: SonarEventBus,
        sonarContext: SonarInternalContext,
        conditionsProcessorProvider: ConditionsProcessorProvider,
        actionsProcessor: ActionsProcessor,
        sonarReporter: SonarReporter,
        sonarConfig: SonarConfigInterface
    ) {
        // The handler is registered before the fields are assigned, so an event can arrive while
        // they are still unset; the isInitialized checks in the handlers cover that window.
        runThroughExceptionHandler(ComponentMethod.INITIALIZE) {
            sonarEventBus.registerEventBusHandler(this@UnexpectedRebufferCompleteEventEvaluator)
            this@UnexpectedRebufferCompleteEventEvaluator.sonarContext = sonarContext
            this@UnexpectedRebufferCompleteEventEvaluator.sonarConfig = sonarConfig
            this@UnexpectedRebufferCompleteEventEvaluator.rebufferTracker = RebufferTracker(
                sonarEventBus, sonarContext
            )
            this@UnexpectedRebufferCompleteEventEvaluator.sonarEventBus = sonarEventBus
            // The base class is initialized only after this class's own fields are set.
            super.initialize(
                sonarEventBus,
                sonarContext,
                conditionsProcessorProvider,
                actionsProcessor,
                sonarReporter,
                sonarConfig
            )
        }
    }

    @Subscribe
    fun handleEvent(event: UnexpectedRebufferCompleteEvent) =
        runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT) {
            // Completion events that arrive before initialize has set context and config are
            // dropped, not stored.
            if (!this::sonarContext.isInitialized || !this::sonarConfig.isInitialized) {
                return@runThroughExceptionHandler
            }
            latestRebufferCompleteEvent = event
            super@UnexpectedRebufferCompleteEventEvaluator.handleTriggerEndEvent(event)
        }

    @Subscribe
    fun handleUnexpectedRebufferEvent(event: UnexpectedRebufferEvent) =
        runThroughExceptionHandler(ComponentMethod.UNEXPECTED_REBUFFER_EVENT) {
            // Tracking starts only once initialize has built the tracker, but the start event is
            // passed to the base class either way.
            if (this::rebufferTracker.isInitialized) {
                this@UnexpectedRebufferCompleteEventEvaluator.rebufferTracker.startTracking()
            }
            super@UnexpectedRebufferCompleteEventEvaluator.handleTriggerStartEvent(event)
        }

    /**
     * End, player-closed and timeout events all lead to the same completion report, so whichever
     * arrives while a rebuffer is tracked closes it.
     */
    @Subscribe
    fun handleUnexpectedRebufferEndEvent(event: UnexpectedRebufferEndEvent) =
        runThroughExceptionHandler(ComponentMethod.UNEXPECTED_REBUFFER_END_EVENT) { this.reportRebufferComplete() }

    @Subscribe
    fun handlePlayerClosedEvent(event: PlayerClosedEvent) =
        runThroughExceptionHandler(ComponentMethod.PLAYER_CLOSED_EVENT) { this.reportRebufferComplete() }

    @Subscribe
    fun handleRebufferTimeoutEvent(event: RebufferTimeoutEvent) =
        runThroughExceptionHandler(ComponentMethod.UNEXPECTED_REBUFFER_TIMEOUT_EVENT) { this.reportRebufferComplete() }

    /**
     * Tracker cleanup is skipped when initialize never built the tracker.
     */
    override fun removeInstance() {
        if (this::rebufferTracker.isInitialized) {
            rebufferTracker.removeInstance()
        }

        super.removeInstance()
    }

    /**
     * Posts only when a tracked rebuffer is in progress and its start time is known; otherwise
     * nothing happens and tracking is left untouched. Example: a start at 10000 ms and an end
     * event at 12500 ms post a completion event with those two times, a 2500 ms rebuffer.
     */
    internal fun reportRebufferComplete() {
        if (this::rebufferTracker.isInitialized && rebufferTracker.isRebuffering()) {
            val rebufferStartTimeValue = rebufferTracker.getRebufferStartTimeMillis()
            if (rebufferStartTimeValue != null) {
                val rebufferStartTime = rebufferStartTimeValue.toLong()
                val rebufferEndTime = System.currentTimeMillis()

                // Tracking is stopped even when the bus is not yet set and no event can be posted.
                rebufferTracker.stopTracking()
                if (!this::sonarEventBus.isInitialized) {
                    return
                }
                // The posted event travels through the bus back to handleEvent, which records it
                // and ends the trigger.
                sonarEventBus.postEvent(
                    UnexpectedRebufferCompleteEvent(rebufferStartTime, rebufferEndTime)
                )
            }
        }
    }
}
