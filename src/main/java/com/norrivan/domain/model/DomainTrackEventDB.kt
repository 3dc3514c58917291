/*
 * One tracked event record; all fields are nullable and default to null.
 */
package com.norrivan.domain.model

data class DomainTrackEventDB(
    val id: Int? = null,
    val eventName: String? = null,
    val resourceId: String? = null,
    val eventTimestamp: String? = null,
    val screen: String? = null,
    val cta: String? = null,
)
