/*
 * Wraps a single required Event as the parameter object.
 */
package com.norrivan.data.entity

data class EventParams(
    val event: Event
)
