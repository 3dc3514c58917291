package com.norrivan.domain.model.series

/**
 * Season entity
 */
data class Season(
    val id: String,
    val title: String,
    val number: Int?,
)
