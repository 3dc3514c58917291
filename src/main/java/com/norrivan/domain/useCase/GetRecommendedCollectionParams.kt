/*
 * Input for GetRecommendedCollection, pairing a url with a resource id.
 */
package com.norrivan.domain.useCase

data class GetRecommendedCollectionParams(
    val url: String,
    val resourceId: String
)
