/*
 * The contract that the UseCase base class implements, offering both a stream form and a
 * suspending form of the same work.
 */
package com.norrivan.domain.interactor

import io.reactivex.Observable

/**
 * An interactor of the Rx generation: execute gives the stream, executeCoroutine waits for its
 * first value.
 */
interface UseCaseInteractor<T, in Params> {

    fun execute(params: Params): Observable<T>

    suspend fun executeCoroutine(params: Params): T
}
