/*
 * Input for GetRecommendation: the playlist whose recommendations are requested.
 */
package com.norrivan.domain.useCase

data class GetRecommendationParams(
    val playlistId: String,
)
