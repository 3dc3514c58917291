/*
 * Wraps an optional count of seconds and exposes it as a non-negative Int.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Second(
    private val _value: Int? = DEFAULT_SECONDS_VALUE
) : Serializable {

    /**
     * Null, zero and negative values all read as 0: Second(-5).value is 0, Second(30).value is 30,
     * though equality still compares the raw _value.
     */
    val value: Int
        get() = _value?.let { if (it > 0) it else null } ?: DEFAULT_SECONDS_VALUE

    companion object {

        private const val DEFAULT_SECONDS_VALUE: Int = 0
    }
}
