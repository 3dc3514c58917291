/*
 * A Success carries data, and an Error carries an ApiError plus a throwable that defaults to a new
 * Exception.
 */
package com.norrivan.domain.model

sealed class Result<out T> {
	data class Success<T>(val data: T) : Result<T>()
	data class Error<T>(val error: ApiError, val throwable: Throwable = Exception()) :
		Result<T>()
}
