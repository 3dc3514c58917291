package com.norrivan.domain.model

/**
 * The parental level a user has chosen, by name.
 */
data class ParentalLevelRef(val name: String)
