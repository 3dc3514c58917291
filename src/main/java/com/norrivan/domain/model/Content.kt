/*
 * Holds one coupon name; as a data class, equality compares that name.
 */
package com.norrivan.domain.model

data class Content(val couponName: String)
