/*
 * The base class every Rx interactor here extends. Subclasses supply observable, and execute adds
 * the scheduler and an optional auth-error retry. executeCoroutine lets coroutine callers await
 * the first value by going through execute, so the retry applies to both entry points. Because it
 * uses firstOrError, a stream that completes empty fails with NoSuchElementException.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.isAuthError
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs observable on the execution scheduler. getSessionInteractor is optional; with it an auth
 * error invalidates the session and the stream is retried once, as UseCaseCoroutineImpl does.
 */
abstract class UseCase<T, in Params>(
    private val executionScheduler: Scheduler,
    private val getSessionInteractor: GetSessionInteractor? = null
) : UseCaseInteractor<T, Params> {

    /**
     * Must build a new stream on every call, since execute calls it a second time for the retry.
     */
    abstract fun observable(params: Params): Observable<T>

    override fun execute(params: Params): Observable<T> {
        val stream = observable(params).subscribeOn(executionScheduler)
        // Without a session interactor, the stream is returned as is, so every error passes
        // straight through.
        val getSession = getSessionInteractor ?: return stream
        // Only the first failure is caught here. The retried stream has no handler, so a second
        // auth error reaches the subscriber.
        return stream.onErrorResumeNext { error: Throwable ->
            if (error.isAuthError) {
                // Runs before the second observable is built, so the retried call happens after
                // invalidation.
                getSession.invalidate()
                observable(params).subscribeOn(executionScheduler)
            } else {
                Observable.error(error)
            }
        }
    }

    /**
     * Waits for the first value; an error reaches the caller as the stream's own throwable.
     */
    override suspend fun executeCoroutine(params: Params): T = suspendCancellableCoroutine { continuation ->
        val subscription = execute(params).firstOrError()
            .subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
        // When the awaiting coroutine is cancelled, the Rx subscription is disposed so its work
        // stops too.
        continuation.invokeOnCancellation { subscription.dispose() }
    }
}
