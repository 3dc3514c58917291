package com.norrivan.data.entity

/**
 * A widget element holding its title as value.
 */
data class TitleEntity(val value: String = "")
