/*
 * One shared ApiError with an empty list, used to stand for an empty response.
 */
package com.norrivan.domain.model

object EmptyResponse: ApiError(emptyList())
