package com.norrivan.data.entity

/**
 * A widget element holding its 16:6 image URL as value.
 */
data class Image16By6Entity(val value: String = "")
