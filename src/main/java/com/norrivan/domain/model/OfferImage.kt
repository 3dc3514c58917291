/*
 * Describes one offer image by aspect-ratio string, URL and description text.
 */
package com.norrivan.domain.model

data class OfferImage(
    val aspectRatio: String,
    val url: String,
    val contentDescription: String)
