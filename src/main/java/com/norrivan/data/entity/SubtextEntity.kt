package com.norrivan.data.entity

/**
 * A widget element holding its subtext as value.
 */
data class SubtextEntity(val value: String = "")
