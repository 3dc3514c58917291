package com.norrivan.data.entity

/**
 * The parental level a user has chosen, by name.
 */
data class ParentalLevelRefEntity(val name: String)
