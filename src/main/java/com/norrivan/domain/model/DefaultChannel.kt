package com.norrivan.domain.model

/**
 * The id may be null; programsId is empty unless programs are given.
 */
data class DefaultChannel(
    val id: Long?,
    val programsId: List<Long> = emptyList()
)
