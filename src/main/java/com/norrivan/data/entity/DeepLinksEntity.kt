/*
 * Every field defaults to null, so both holders build without arguments and missing links stay
 * null.
 */
package com.norrivan.data.entity

/**
 * Deep links of a content item; universal holds the navigate and play links.
 */
data class DeepLinksEntity(val universal: UniversalDeepLinksEntity? = null)

data class UniversalDeepLinksEntity(
    val navigate: String? = null,
    val play: String? = null
)
