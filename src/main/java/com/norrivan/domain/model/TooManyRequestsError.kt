/*
 * ApiError with empty messages; toast text and recover time default null.
 */
package com.norrivan.domain.model

data class TooManyRequestsError(
    val toastMessage: String? = null,
    val rateLimitRecoverTime: Long? = null
): ApiError(emptyList())
