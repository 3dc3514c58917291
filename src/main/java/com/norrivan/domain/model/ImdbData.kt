/*
 * Pairs a Double rating with a logo URL string; neither has a default, so both must be passed.
 */
package com.norrivan.domain.model

data class ImdbData(val rating: Double, val logoUrl: String)
