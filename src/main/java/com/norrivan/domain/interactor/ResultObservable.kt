/*
 * Bridges suspending repository calls and coroutine flows into RxJava streams. resultObservable
 * blocks the subscribing thread while the call runs, then converts its ApiResult with toResult.
 * dataObservable builds on it, emitting only the data and turning an error result into a stream
 * error. asObservable forwards each value of a Flow until disposal.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Result
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Runs a suspending repository call when subscribed and emits its ApiResult as a Result, the
 * form the interactors of the Rx generation unwrap.
 */
fun <T> resultObservable(call: suspend () -> ApiResult<T>): Observable<Result<T>> =
    Observable.fromCallable { runBlocking { call() }.toResult() }

/**
 * A throwable that is not an ApiError is wrapped in an ApiError holding its message, if any, so
 * Result.Error always carries an ApiError while keeping the original throwable too. For example,
 * an IOException with message "timeout" becomes ApiError(listOf("timeout")), and one with no
 * message gives an empty list.
 */
fun <T> ApiResult<T>.toResult(): Result<T> = when (this) {
    is ApiResult.Success -> Result.Success(data)
    is ApiResult.Error -> Result.Error(
        throwable as? ApiError ?: ApiError(listOfNotNull(throwable.message)),
        throwable
    )
}

/**
 * Emits every value of the flow until the subscriber disposes.
 */
fun <T : Any> Flow<T>.asObservable(): Observable<T> = Observable.create { emitter ->
    val job = CoroutineScope(Dispatchers.Default).launch {
        // Values are emitted from a Default dispatcher thread, not from the subscribing thread.
        collect { emitter.onNext(it) }
    }
    // Disposing the subscription cancels the collecting coroutine.
    emitter.setCancellable { job.cancel() }
}

/**
 * Runs a suspending repository call when subscribed and emits its data; an error result ends the
 * stream with its error, as the interactors of the Rx generation unwrap a Result.
 */
fun <T : Any> dataObservable(call: suspend () -> ApiResult<T>): Observable<T> =
    resultObservable(call).switchMap { result ->
        when (result) {
            is Result.Success -> Observable.just(result.data)
            is Result.Error -> Observable.error(result.error)
        }
    }
