/*
 * An event with an optional name and a required data payload.
 */
package com.norrivan.data.entity

data class Event(
    val name: String?,
    val data: EventData
)
