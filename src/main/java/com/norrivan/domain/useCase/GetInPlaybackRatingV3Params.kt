/*
 * Input for the rating use case: an entity id and a device id.
 */
package com.norrivan.domain.useCase

data class GetInPlaybackRatingV3Params(
    val entityId: String,
    val deviceId: String,
)
