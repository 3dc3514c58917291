/*
 * Receives an ObservableFuture's outcome: a result, or an error with its code.
 */
package com.amazon.video.sdk

interface ObservableFutureCallback<V> {
    fun onSuccess(result: V)
    fun onFailure(errorThrowable: Throwable, errorCode: FailureErrorCode)
}
