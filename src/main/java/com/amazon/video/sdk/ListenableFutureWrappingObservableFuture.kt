package com.amazon.video.sdk

import amazon.android.di.AppInitializationTracker
import com.amazon.avod.core.InitializationErrorCode
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ListenableFutureWrappingObservableFuture<V>(private val listenableFuture: ListenableFuture<V>) : ObservableFuture<V> {
    lateinit var observableFutureCallback: ObservableFutureCallback<V>
    // Setting the value to false initially, and then to true on receipt of a response.
    // This is to ensure that only one response is posted back to the client.
    var callbackResponseSent = AtomicBoolean(false)

    /**
     * Internal enum to represent the error codes related to an ObservableFuture
     */
    enum class ObservableFutureFailureErrorCode : FailureErrorCode {
        NULL_RESULT,
        UNEXPECTED_EXCEPTION;

        override fun errorCode(): String {
            return this.name
        }
    }

    /**
     * Must run before onFailure(errorCode), since observableFutureCallback is lateinit. Calling it
     * again replaces the callback and registers another error hook, but the shared flag still
     * allows only one response.
     */
    override fun addListener(callback: ObservableFutureCallback<V>, executor: Executor) {

        //Update reference to callback to be used for communicating results from all possible fail points
        observableFutureCallback = callback

        // callback is only used in the case of onFailure
        AppInitializationTracker.getInstance().addForegroundInitErrorCallback({ errorCode: InitializationErrorCode ->
            onFailure(PlayerSdkInitializationErrorCode.fromInitializationErrorCode(errorCode))
            // The failure is reported before the cancel. The cancellation's own onFailure then
            // finds callbackResponseSent already set and is dropped.
            cancel(true)
        })

        Futures.addCallback(listenableFuture, object : FutureCallback<V> {
            override fun onSuccess(result: V) {
                // getAndSet makes the first of success, failure or init error win; every later
                // outcome is ignored.
                if (!callbackResponseSent.getAndSet(true)) {
                    // A null result is sent to onFailure with NULL_RESULT, never to onSuccess.
                    result?.run {
                        observableFutureCallback.onSuccess(this)
                    }
                            ?: run { observableFutureCallback.onFailure(Exception("Async computation returned a null result"), ObservableFutureFailureErrorCode.NULL_RESULT) }
                }
            }

            override fun onFailure(t: Throwable) {
                if (!callbackResponseSent.getAndSet(true)) {
                    observableFutureCallback.onFailure(t, ObservableFutureFailureErrorCode.UNEXPECTED_EXCEPTION)
                }
            }
        }, executor)
    }

    internal fun onFailure(errorCode: FailureErrorCode) {
        if (!callbackResponseSent.getAndSet(true)) {
            // Locale.US keeps the message format independent of the device locale; errorCode is
            // formatted through its toString.
            val exception = Exception(String.format(Locale.US, "Failed with errorCode: %s", errorCode))
            observableFutureCallback.onFailure(exception, errorCode)
        }
    }

    override fun isDone(): Boolean {
        return listenableFuture.isDone
    }

    override fun get(): V {
        // The !! makes a null result throw NullPointerException here instead of returning null.
        return listenableFuture.get()!!
    }

    override fun get(timeout: Long, unit: TimeUnit): V {
        return listenableFuture.get(timeout, unit)!!
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return listenableFuture.cancel(mayInterruptIfRunning)
    }

    override fun isCancelled(): Boolean {
        return listenableFuture.isCancelled
    }
}
