/*
 * Throwable carrying API failure messages, errors and HTTP request details, with open fields that
 * subclasses can override.
 */
package com.norrivan.domain.model

open class ApiError(
    open val messages: List<String>,
    open val errors: List<Error> = emptyList(),
    open val httpRequestUrl: String? = "",
    open val httpRequestBody: String? = "",
    open val httpResponseCode: Int? = 0,
) : Throwable()
