/*
 * Describes a destination by its id, its content type and an optional short name.
 */
package com.norrivan.domain.model

data class Destination (
    val id: String,
    val contentType: DestinationContentType,
    val shortName: String?
)
