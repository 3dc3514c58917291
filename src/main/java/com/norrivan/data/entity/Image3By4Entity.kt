package com.norrivan.data.entity

/**
 * A widget element holding its 3:4 image URL as value.
 */
data class Image3By4Entity(val value: String = "")
