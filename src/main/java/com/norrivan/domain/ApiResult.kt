/*
 * Models a backend call's outcome as a sealed Success or Error, with helpers that map, unwrap or
 * test it. Each top-level overload marked JvmName just calls its extension form, so both forms
 * behave the same.
 */
package com.norrivan.domain

import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.UnauthorizedError

/**
 * Result of a backend call: the data on success, the failure as a Throwable otherwise.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    /**
     * Error extends ApiResult<Nothing>, and T is declared out, so one Error fits any ApiResult<T>;
     * this lets mapToDomainEntity return it unchanged without copying.
     */
    class Error(error: Throwable) : ApiResult<Nothing>() {
        val throwable: Throwable = error
    }
}

/**
 * Converts the data of a successful result; an error result passes through unchanged.
 */
inline fun <T, R> ApiResult<T>.mapToDomainEntity(transform: (T) -> R): ApiResult<R> =
    when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Error -> this
    }

/**
 * Returns the data of a successful result and throws the error of a failed one.
 */
fun <T> ApiResult<T>.extractData(): T =
    when (this) {
        is ApiResult.Success -> data
        is ApiResult.Error -> throw throwable
    }

/**
 * Without JvmName this overload and the extractData extension would both compile to a static
 * method taking one ApiResult, and their JVM signatures would clash.
 */
@JvmName("extractDataOf")
fun <T> extractData(result: ApiResult<T>): T = result.extractData()

/**
 * The data of a successful result, null for a failed one.
 */
fun <T> ApiResult<T>.getOrNull(): T? = (this as? ApiResult.Success)?.data

/**
 * The check is a plain type test: only UnauthorizedError and its subtypes match, and a cause
 * wrapped inside another Throwable is not inspected.
 */
val Throwable.isAuthError: Boolean
    get() = this is UnauthorizedError

fun Throwable.isNetworkError(): Boolean = this is NetworkError

/**
 * Same as the extension form: converts the data of a successful result, passes an error through.
 */
@JvmName("mapToDomainEntityOf")
inline fun <T, R> mapToDomainEntity(apiResult: ApiResult<T>, mapper: (T) -> R): ApiResult<R> =
    apiResult.mapToDomainEntity(mapper)
