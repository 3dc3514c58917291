/*
 * Holds four required strings: title, cta, deeplink and image, with no defaults.
 */
package com.norrivan.domain.model

data class SocialSharing(
    val title: String,
    val cta: String,
    val deeplink: String,
    val image: String
)
