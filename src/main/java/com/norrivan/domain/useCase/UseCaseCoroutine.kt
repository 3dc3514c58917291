/*
 * Suspending use case that callers invoke directly as a function with params.
 */
package com.norrivan.domain.useCase

interface UseCaseCoroutine<Params, out TReturn> {

    suspend operator fun invoke(params: Params): TReturn
}
