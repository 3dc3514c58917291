package com.norrivan.data.entity

/**
 * Where a widget leads: the content's id, short name and type.
 */
data class DestinationTypeEntity(
    val id: String = "",
    val shortName: String = "",
    val contentType: String = ""
)
