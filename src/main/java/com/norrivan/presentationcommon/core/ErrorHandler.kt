/*
 * onError is the entry point for any failure; log, logErrorWithDetails and handleApiError are the
 * steps an implementation uses to treat one.
 */
package com.norrivan.presentationcommon.core

import com.norrivan.domain.model.ApiError

/**
 * Shared handling of failures raised by view models and services.
 */
interface ErrorHandler {
    fun onError(error: Throwable)

    fun log(error: Throwable)

    fun logErrorWithDetails(error: ApiError)

    fun handleApiError(error: ApiError)

    /**
     * Same handling as onError.
     */
    fun handleError(error: Throwable) = onError(error)
}
