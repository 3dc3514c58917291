package com.norrivan.data.entity

/**
 * A widget element holding its call-to-action label as value.
 */
data class CtaEntity(val value: String = "")
