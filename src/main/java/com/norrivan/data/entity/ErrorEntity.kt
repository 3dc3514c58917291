/*
 * One error: the source it came from plus its detail messages.
 */
package com.norrivan.data.entity

data class ErrorEntity(
    val source: String,
    val details: List<String>
)
