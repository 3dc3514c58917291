package com.amazon.video.sdk

import java.util.concurrent.Executor
import java.util.concurrent.Future

//The ObservableFuture contract extends all the methods on Future plus the addListener method.
interface ObservableFuture<V> : Future<V> {
    /**
     * The callback runs on the given executor. With the listenable-future wrapper, at most one of
     * onSuccess or onFailure is delivered.
     */
    fun addListener(callback: ObservableFutureCallback<V>, executor: Executor)
}
