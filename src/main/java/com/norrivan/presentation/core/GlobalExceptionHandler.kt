/*
 * As an uncaught-exception handler, it reduces each throwable to its deepest cause and logs it,
 * then lets the app claim it before falling back to the wrapped default handler.
 */
package com.norrivan.presentation.core

import android.util.Log
import com.norrivan.presentation.EpixApp

class GlobalExceptionHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val rootCause = getRootCause(throwable)
        Log.e("uncaught exception", " ", rootCause)
        // The default handler runs only when the app returns false, and it receives the root cause
        // rather than the original throwable.
        if (!EpixApp.INSTANCE.onUncaughtException(rootCause)) {
            defaultHandler.uncaughtException(thread, rootCause)
        }
    }

    // Follows the cause chain until it ends or points back to itself.
    private fun getRootCause(throwable: Throwable): Throwable {
        var root = throwable
        while (true) {
            val cause = root.cause
            if (cause == null || cause === root) {
                return root
            }
            root = cause
        }
    }

}
