package com.amazon.avod.util

/**
 * A read only view of an InitializationLatch, allows you to wait on initialization
 */
interface ReadOnlyInitializationLatch {
    /**
     * Blocks until initialized, ignoring interrupts.
     */
    fun waitOnInitializationUninterruptibly()
    /**
     * Suspends until initialized.
     */
    suspend fun waitOnInitializationSuspendably()
}
