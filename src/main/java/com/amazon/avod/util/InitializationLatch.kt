package com.amazon.avod.util

import android.os.SystemClock
import com.amazon.avod.perf.MinervaEventData
import com.amazon.avod.perf.Profiler
import com.amazon.avod.perf.SimpleTimerMetric
import com.amazon.avod.perf.TraceKey
import com.amazon.avod.threading.Watchdog
import com.google.common.base.Preconditions.checkState
import com.google.common.util.concurrent.Uninterruptibles
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.annotation.Nonnegative
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * This object roughly behaves like the [java.util.concurrent.CountDownLatch] class, except that it enables
 * thread-affining, progress, and event monitoring. Generally owning classes will keep it private
 * and provide public versions of the waitOn* methods which will simply delegate to the internal
 * Initialization latch.
 *
 * Also note that this initialization latch provides partially monotonic state. That is, it will allow
 * transition from [State.NotInitialized] to [State.Initializing], state transitions must be explicit. The
 * only state transition that is implicitly provided is from [State.Initializing] to [State.Initialized] on
 * entrance to [complete].
 */
class InitializationLatch @JvmOverloads constructor(
    // The name of the component being initialized
    private val componentName: String,
    private val watchdog: Watchdog = Watchdog.getInstance()
) : ReadOnlyInitializationLatch {

    /**
     * @param component from which the default initialization name will be derived.
     */
    constructor(component: Any) : this(component.javaClass.simpleName)

    /**
     * Released exactly once, by complete; the blocking waits park on it, while the suspending
     * waits watch the state flow instead.
     */
    private val initializationLatch = CountDownLatch(1)
    /**
     * compareAndSet on this flow makes each transition atomic, so a second start or complete fails
     * instead of silently repeating.
     */
    private val initializationState = MutableStateFlow(State.NotInitialized)
    /**
     * Volatile because toString may read it from threads other than the initializing one.
     */
    @Volatile private var progress: String? = null
    private var progressKey: TraceKey? = null
    private var initializeKey: TraceKey? = null
    /** The [Watchdog.Promise] that will be used to verify that initialization completes on time. Assigned by start() */
    private lateinit var initializationPromise: InitializationLatchPromise
    /**
     * Stays 0 until start, so complete or updateProgress called before start fails the thread
     * check.
     */
    @Volatile private var initializationThreadId: Long = 0L

    /**
     * @param timeout - The timeout after which we consider the initialization "wedged". Zero timeouts are
     * explicitly permitted, however timeouts at or below the minimum are raised to that minimum.
     * @param traceLevel The level at which to profile the initialization period.
     */
    @JvmOverloads
    fun start(@Nonnegative timeout: Long, timeoutUnits: TimeUnit,
              traceLevel: Profiler.TraceLevel = Profiler.TraceLevel.INFO) {

        // Checked before any state change, so a rejected timeout leaves the latch NotInitialized
        // and start can be retried.
        Preconditions2.checkNonNegative(timeout, "timeout")
        checkState(
            initializationState.compareAndSet(State.NotInitialized, State.Initializing),
            "Initialization of $componentName cannot be started from ${initializationState.value} state"
        )
        // Pins complete and updateProgress to this thread; the trace keys are only touched here
        // and on that thread.
        initializationThreadId = Thread.currentThread().id

        DLog.logf("Entered initialize for $componentName")
        initializeKey = Profiler.beginTrace(traceLevel, "$componentName:Initialization")

        // Timeouts at or below the minimum are raised to the minimum to avoid false positives
        val promiseTimeOut: Long
        val promiseTimeOutUnits: TimeUnit
        // Compared in whole seconds after truncation: 500 ms and zero become 30 s, 30999 ms
        // truncates to 30 s and also becomes 30 s, and 31 s is kept.
        if (timeoutUnits.toSeconds(timeout) <= MINIMUM_TIMEOUT_UNITS.toSeconds(MINIMUM_TIMEOUT)) {
            promiseTimeOut = MINIMUM_TIMEOUT
            promiseTimeOutUnits = MINIMUM_TIMEOUT_UNITS
        } else {
            promiseTimeOut = timeout
            promiseTimeOutUnits = timeoutUnits
        }

        // Must come after the state change above, because the promise constructor rejects a
        // NotInitialized latch.
        val promise = InitializationLatchPromise(this, promiseTimeOut, promiseTimeOutUnits)
        watchdog.watch(promise)
        initializationPromise = promise
    }

    /**
     * Intended to be the last method called by the use of the latch object, this will stop the
     * watchdog, end the profiler trace, and notify all waiting threads that the initialization
     * latch has been released.
     *
     * This should only be called after start()
     */
    fun complete() {
        // Runs before the state check, so a call before start or from another thread reports the
        // thread mismatch.
        checkInitializationThread("complete")

        // The flow already emits Initialized here, before the latch is released, so suspending
        // waiters may resume slightly before blocking ones.
        checkState(
            initializationState.compareAndSet(State.Initializing, State.Initialized),
            "Initialization of $componentName cannot be completed from ${initializationState.value} state"
        )
        DLog.logf("Completed initialize for $componentName")
        // Ends the innermost progress trace before the overall initialization trace.
        Profiler.endTrace(progressKey)
        Profiler.endTrace(initializeKey)
        // Cleared so toString and the broken-promise metric name show only the component name.
        progress = null
        // Happens after the state is Initialized, so any thread released here sees isInitialized()
        // return true.
        initializationLatch.countDown()

        // Log if the initialization timed out
        initializationPromise.logMetricsIfPromiseIsBroken()
    }

    /**
     * This method is intended to notify anyone monitoring the state of the initialization latch which
     * component is currently blocking progress. This method is gated to be called only after [start] and
     * before [complete].
     */
    fun updateProgress(currentProgress: String) {
        checkInitializationThread("updateProgress")
        checkState(
            initializationState.value == State.Initializing,
            "Can only update progress while in initialization is running (between start and complete"
        )

        // Closes the previous step's trace so only one progress trace is open at a time.
        Profiler.endTrace(progressKey)
        progressKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "$componentName:Initialization:$currentProgress")

        DLog.devf("$componentName:Initialization:$currentProgress")
        progress = currentProgress
        // Tells the watchdog that initialization is still making progress.
        watchdog.update(initializationPromise)
    }

    private fun checkInitializationThread(methodName: String) {
        val currentThreadId = Thread.currentThread().id
        checkState(initializationThreadId == currentThreadId,
            "$componentName: $methodName must be invoked on thread $currentThreadId must be invoked " +
            "the same thread as start ($initializationThreadId)")
    }

    fun checkInitialized() = checkState(isInitialized(), "$componentName must be initialized prior to use")
    /**
     * Checks that the initialization latch has been started. Does not check the full object,
     * so it is paired nicely with [checkInitialized] as a method that could be called when partially
     * initialized.
     */
    fun checkStarted() {
        checkState(initializationState.value != State.NotInitialized,
            "$componentName cannot be called before initialization has started")
    }

    /**
     * Checks that the initialization latch has not yet been started.
     */
    fun checkNotStarted() {
        checkState(initializationState.value == State.NotInitialized,
            "$componentName cannot be called after initialization has started")
    }

    fun isInitialized() = initializationState.value == State.Initialized

    /**
     * A convenience function which provides the same floor as the [checkStarted] method, e.g will
     * return false if not yet started. This is the method which should be called when making
     * optimistic decisions regarding which code path to take. Provides the same floor as calling
     * [checkStarted] and can be thought of as
     * ```
     * when(initializationState) {
     *      State.NotInitialized -> false
     *      State.Initializing, State.Initialized -> true
     * }
     * ```
     *
     * @return true if [start] has been called successfully, false otherwise.
     */
    fun isInitializingOrInitialized(): Boolean = initializationState.value in listOf(State.Initializing, State.Initialized)

    override fun waitOnInitializationUninterruptibly() {
        // If complete runs after this read, the latch is already counted down and the await below
        // returns at once.
        val state = initializationState.value
        if (state == State.Initialized) {
            return
        }

        DLog.logf("Waiting for $componentName to initialize, current state $state")
        val trace = Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, "$componentName:WaitOnInitializationUninterruptibly")
        try {
            // Keeps waiting through interrupts; Guava re-sets the thread's interrupt flag before
            // returning.
            Uninterruptibles.awaitUninterruptibly(initializationLatch)
        } finally {
            Profiler.endTrace(trace)
        }
    }

    override suspend fun waitOnInitializationSuspendably() {
        val state = initializationState.value
        if (state == State.Initialized) {
            return
        }
        DLog.logf("Waiting for $componentName to initialize, current state $state")
        val division = Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, "$componentName:waitOnInitializationSuspendably")
        // this will suspend until State.Initialized
        initializationState.first { it == State.Initialized }
        Profiler.endTrace(division)
    }

    /**
     * Causes the current thread to wait until the latch is signaled by the
     * [complete] method being called. This method will check
     * the [State] followed by awaiting on the internal latch.
     *
     * If the [State] is not yet [State.Initialized], i.e. [isInitialized] returns false, the calling thread
     * will be blocked until initialization is complete.
     */
    @Throws(InterruptedException::class)
    fun waitOnInitialization() {
        val state = initializationState.value
        if (state == State.Initialized) {
            return
        }

        DLog.logf("Waiting for $componentName to initialize, current state $state")
        val trace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "$componentName:WaitOnInitialization")
        try {
            // An InterruptedException propagates to the caller; the finally still closes the
            // trace.
            initializationLatch.await()
        } finally {
            Profiler.endTrace(trace)
        }
    }

    /**
     * Will allow the caller to configure a timeout after which it will consider initialization timed
     * out and take an alternative action. Mainly useful if the source of the initialization progress
     * is asynchronous.
     *
     * @param timeOut the length of time to given for this initialization block to succeed.
     * @param timeUnit the [TimeUnit] covering the length of the time out.
     * @return true if initialization occurred within the time out, false otherwise.
     */
    @Throws(InterruptedException::class)
    fun waitOnInitialization(timeOut: Long, timeUnit: TimeUnit): Boolean {

        val state = initializationState.value
        if (state == State.Initialized) {
            return true
        }

        DLog.logf("Waiting for $componentName to initialize, current state $state, timeOut = $timeOut, timeUnit = $timeUnit")
        val trace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "$componentName:WaitOnInitialization")
        try {
            // Returns false on timeout; a zero or negative timeout just reports whether the latch
            // is already released.
            return initializationLatch.await(timeOut, timeUnit)
        } finally {
            Profiler.endTrace(trace)
        }
    }

    /**
     * Will allow the caller to configure a timeout after which it will consider initialization timed
     * out and take an alternative action. Mainly useful if the source of the initialization progress
     * is asynchronous.
     *
     * @param timeOut the length of time to given for this initialization block to succeed.
     * @param timeUnit the [TimeUnit] covering the length of the time out.
     * @return true if initialization occurred within the time out, false otherwise.
     */
    suspend fun waitOnInitializationSuspendably(timeOut: Long, timeUnit: TimeUnit): Boolean {

        val state = initializationState.value
        if (state == State.Initialized) {
            return true
        }

        DLog.logf("Waiting for $componentName to initialize, current state $state")
        val trace = Profiler.beginTrace(Profiler.TraceLevel.VERBOSE, "$componentName:waitOnInitializationSuspendably")
        // toMillis truncates, so a sub-millisecond timeout becomes 0 and yields false immediately;
        // a timeout gives null, mapped to false.
        val didInitializationComplete = withTimeoutOrNull(timeUnit.toMillis(timeOut)) {
            initializationState.first { it == State.Initialized }
            true
        } ?: false
        Profiler.endTrace(trace)
        return didInitializationComplete
    }

    /**
     * A groupification of the states of this latch.
     */
    enum class State {
        /**
         * The [InitializationLatch] has not been started.
         */
        NotInitialized,
        /**
         * The [InitializationLatch] is currently initializing, this is a synthetic state. Locally it can be
         * thought of as an internal [State.Initializing] to [State.Initialized] state transition. However, in
         * the simple locking idiom of `start` - do work - `complete`, the [State.Initializing] state is as
         * behaviorally close to [State.NotInitialized] as it is to [State.Initialized].
         */
        Initializing,
        /**
         * The object has been initialized according to [start] and [complete]
         */
        Initialized
    }

    companion object {
        // Lower bound for the watchdog timeout
        private const val MINIMUM_TIMEOUT = 30L
        private val MINIMUM_TIMEOUT_UNITS = TimeUnit.SECONDS
    }

    override fun toString(): String {
        // Renders "component:step" while a progress step is set, otherwise only the component
        // name.
        return progress?.let { "$componentName:$it" } ?: componentName
        }

    /**
     * Wrapper [Watchdog.Promise] implementation that will notify the Profiler if an initialization
     * latch timed out.
     *
     * The promise once started, is fulfilled by the initialization latch itself being initialized. If
     * the promise times out before the initialization latch is initialized, then we reach a broken
     * promise state and a metric will be fired.
     */
    private class InitializationLatchPromise(latch: InitializationLatch, @Nonnegative timeout: Long,
                                             timeoutUnits: TimeUnit) : Watchdog.Promise<InitializationLatch>(latch, timeout, timeoutUnits) {

        companion object {
            private val EVENT_DATA = MinervaEventData(MinervaEventData.MetricGroup.PERFORMANCE,
                MinervaEventData.MetricSchema.PERFORMANCE_SIMPLE_METRIC)
        }

        private val startTimeMillis: Long

        init {
            // Only start constructs this, after its state change, so this holds for the latch's
            // own promise.
            checkState(latch.initializationState.value != State.NotInitialized, "You must start " +
                "initialization of the latch before you watch it or watch may throw false positives")
            // Taken at construction, which happens during start, so elapsed time is measured from
            // start.
            startTimeMillis = SystemClock.elapsedRealtime()
        }

        override fun isFulfilled(latch: InitializationLatch) = latch.isInitialized()

        /**
         * Should be called immediately after calling [InitializationLatch.complete] on the containing
         * latch to instruct the wrapper that it should emit a metric if it reached a broken promise
         * state.
         */
        fun logMetricsIfPromiseIsBroken() {
            val timeOutAsMillis = mTimeoutUnits.toMillis(mTimeout)
            val endTimeMillis = SystemClock.elapsedRealtime()

            // Broken when the elapsed time exceeds the raised timeout. For example, with 30 s and
            // completion after 45 s, 45000 - 30000 > 0 holds and the metric is reported.
            if (endTimeMillis - timeOutAsMillis > startTimeMillis) {
                // This is the full start-to-complete duration, 45000 ms in the example above, not
                // the overrun past the deadline.
                val timeTillBroken = endTimeMillis - startTimeMillis
                val internalInitializationLatch = mPromisor.get()
                // Falls back to the bare metric name when the promisor reference yields null.
                val initializationLatchName = internalInitializationLatch?.let { "InitializationLatchPromiseBroken$it" } ?: "InitializationLatchPromiseBroken"
                Profiler.reportTimerMetric(SimpleTimerMetric(initializationLatchName, startTimeMillis, timeTillBroken, EVENT_DATA))
            }
        }
    }
}
