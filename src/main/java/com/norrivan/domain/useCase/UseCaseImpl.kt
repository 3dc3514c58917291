/*
 * Base for use cases: subclasses supply execute, and invoke adds one retry on auth errors when a
 * GetSession is given.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.isAuthError

abstract class UseCaseImpl<in Params, out TReturn>(
    private val getSession: GetSession? = null
) : UseCase<Params, TReturn> {

    abstract suspend fun execute(params: Params): TReturn

    override suspend fun invoke(params: Params): TReturn {
        val result = execute(params)
        // On an auth error, invalidate the session and retry once
        if (result is ApiResult.Error && result.throwable.isAuthError) {
            // With no GetSession the first error is returned; the retry's result is returned even
            // if it fails again.
            getSession?.let {
                it.invalidate()
                return execute(params)
            }
        }
        return result
    }
}
