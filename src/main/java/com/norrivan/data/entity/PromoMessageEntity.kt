package com.norrivan.data.entity

/**
 * A widget element holding its promotional message as value.
 */
data class PromoMessageEntity(val value: String = "")
