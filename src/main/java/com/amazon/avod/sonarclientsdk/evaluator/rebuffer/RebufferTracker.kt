/*
 * Tracks whether playback is currently rebuffering. When the bootstrap response configures a
 * positive timeout, it schedules a timer task that posts a RebufferTimeoutEvent unless the
 * rebuffer is stopped first. startTracking and stopTracking bracket each rebuffer and share the
 * isRebuffering, start-time and timeoutTask state. removeInstance stops tracking and cancels the
 * Timer.
 */
package com.amazon.avod.sonarclientsdk.evaluator.rebuffer

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.RebufferTimeoutEvent
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.pvsonaractionservice.TriggerCondition
import com.amazon.pvsonaractionservice.TriggerConditionsV2
import com.amazon.pvsonaractionservice.UnexpectedBufferExhaustionTriggerCondition
import com.amazon.pvsonaractionservice.triggerConditionType
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import java.util.Timer
import java.util.TimerTask

class RebufferTracker(
    val eventBus: SonarEventBus,
    val sonarContext: SonarInternalContext
    ) : SonarComponent, RebufferTimeoutHandler {

    companion object {
        private var triggerType: triggerConditionType = triggerConditionType.UNEXPECTED_BUFFER_EXHAUSTION
    }

    private var isRebuffering: Boolean = false
    private var rebufferStartTimeMillis: Long? = null
    internal var timeoutTask: TimerTask? = null
    internal var timeoutTimer: Timer = Timer()

    /**
     * Computed once at construction, so later bootstrap changes do not affect this tracker; a
     * value of 0 or less disables scheduling.
     */
    internal val rebufferTimeout: Long = getRebufferTriggerTimeout()
    internal val shouldTrackTimeout: Boolean = rebufferTimeout > 0

    // Prefers the V2 unexpected buffer exhaustion timeout, then the matching legacy trigger condition
    internal fun getRebufferTriggerTimeout(): Long {
        val triggerConditionsV2: Optional<TriggerConditionsV2>? = sonarContext.bootstrapResponse.triggerConditionsV2
        if (triggerConditionsV2 != null && triggerConditionsV2.isPresent) {
            val unexpectedBufferExhaustion: Optional<UnexpectedBufferExhaustionTriggerCondition>? =
                triggerConditionsV2.get().unexpectedBufferExhaustion
            if (unexpectedBufferExhaustion != null && unexpectedBufferExhaustion.isPresent) {
                // A present V2 condition wins even when its timeout is absent: or(0L) then returns
                // 0 without falling back to the legacy list.
                return unexpectedBufferExhaustion.get().triggerTimeoutMs.or(0L)
            }
        }
        val triggerConditions: Optional<ImmutableList<TriggerCondition>>? = sonarContext.bootstrapResponse.triggerConditions
        if (triggerConditions != null && triggerConditions.isPresent) {
            // Takes the first legacy condition whose id is UNEXPECTED_BUFFER_EXHAUSTION; with no
            // match the method returns 0.
            val condition = triggerConditions.get().find { it.id == triggerType }
            if (condition != null) {
                return condition.triggerTimeoutMs.or(0L)
            }
            return 0
        }
        return 0
    }

    fun isRebuffering(): Boolean {
        return isRebuffering
    }

    fun getRebufferStartTimeMillis(): Long? {
        return rebufferStartTimeMillis
    }

    internal fun createTimeoutTask(): RebufferTimeoutTask {
        return RebufferTimeoutTask(this)
    }

    fun startTracking() {
        // A second start without a stop cancels the earlier timeout and resets the start time, so
        // at most one task is pending.
        if (isRebuffering) {
            stopTracking()
        }
        isRebuffering = true
        rebufferStartTimeMillis = System.currentTimeMillis()
        if (shouldTrackTimeout) {
            val task = createTimeoutTask()
            timeoutTask = task
            timeoutTimer.schedule(task, rebufferTimeout)
        }
    }

    fun stopTracking() {
        isRebuffering = false
        rebufferStartTimeMillis = null
        timeoutTask?.cancel()
        timeoutTask = null
        // purge removes cancelled tasks from the timer's queue so repeated start/stop cycles do
        // not accumulate them.
        timeoutTimer.purge()
    }

    override fun handleRebufferTimeout() {
        // Runs on the Timer's background thread, not on the thread that called startTracking.
        eventBus.postEvent(RebufferTimeoutEvent())
    }

    override fun process(sonarContext: SonarInternalContext) {
        // no-op for rebuffer tracking
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        // no-op for rebuffer tracking
    }

    override fun removeInstance() {
        stopTracking()
        // Cancelling the Timer ends its thread, so a later startTracking with a positive timeout
        // would make schedule throw IllegalStateException.
        timeoutTimer.cancel()
    }
}
