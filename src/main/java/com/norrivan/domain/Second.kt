package com.norrivan.domain

import java.io.Serializable

/**
 * class for all seconds type are located
 */
data class Second(
    private val _value: Int? = DEFAULT_SECONDS_VALUE
) : Serializable {
    /**
     * Null or negative input reads as 0, e.g. -5 gives 0.
     */
    val value: Int get() = if (_value != null && _value > 0) _value else 0

    companion object {

        private const val DEFAULT_SECONDS_VALUE = 0
    }
}
