/*
 * Common contract for use cases: a suspending invoke operator, so instances are called like
 * functions.
 */
package com.norrivan.domain.useCase

interface UseCase<in Params, out TReturn> {
    suspend operator fun invoke(params: Params): TReturn
}
