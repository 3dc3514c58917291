/*
 * Base use case that runs execute and, when the result is an ApiResult.Error caused by an auth
 * error, invalidates the session and retries once.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.isAuthError

abstract class UseCaseCoroutineImpl<Params, out TReturn>(
    private val getSession: GetSessionInteractor? = null
) : UseCaseCoroutine<Params, TReturn> {

    abstract suspend fun execute(params: Params): TReturn

    /**
     * With a null getSession the first error is returned. The retry's result is returned
     * unchecked, so a second auth error is not retried.
     */
    override suspend operator fun invoke(params: Params): TReturn {
        val result = execute(params)

        // On an auth error, refresh the session and retry once.
        when {
            (result as? ApiResult.Error)?.throwable?.isAuthError ?: false ->
                getSession?.let {
                    it.invalidate()
                    it.executeCoroutine(Unit)
                    return execute(params)
                }
        }

        return result
    }
}
