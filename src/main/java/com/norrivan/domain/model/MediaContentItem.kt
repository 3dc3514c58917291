/*
 * Sealed root for content items; each implementation must expose a string id.
 */
package com.norrivan.domain.model

sealed interface MediaContentItem{
    val id: String
}
