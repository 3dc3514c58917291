/*
 * Extensions that wrap a value in Success, or a Throwable in Error with that Throwable as its
 * cause.
 */
@file:JvmName("ResultKt")

package com.norrivan.domain.model

fun <T> T.asResult(): Result<T> = Result.Success(this)
fun <T> Throwable.asResult(error: ApiError): Result<T> = Result.Error(error, this)
