package com.amazon.avod.util

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * A simple primitive that takes an initial count and suspends awaiters until that number of countdowns
 * have been performed.
 */
class SuspendCountDownLatch(count: Int) {
    /**
     * A negative count starts at zero, so await returns at once. countDown may push the count
     * below zero.
     */
    private val state = MutableStateFlow(count.coerceAtLeast(0))

    fun countDown() {
        state.update { it - 1 }
    }

    suspend fun await() {
        // Any value at or below zero releases waiters.
        state.first { it <= 0 }
    }

    suspend fun await(timeout: Long, unit: TimeUnit) =
        withTimeoutOrNull(unit.toMillis(timeout)) { await() } != null

    override fun toString() = "${javaClass.simpleName}[count=${state.value}]"
}
