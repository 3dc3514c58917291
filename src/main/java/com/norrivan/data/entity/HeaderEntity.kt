package com.norrivan.data.entity

/**
 * A widget element holding its header as value.
 */
data class HeaderEntity(val value: String = "")
