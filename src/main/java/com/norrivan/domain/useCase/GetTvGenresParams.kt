/*
 * Image type and variant strings passed through to the TV genre request.
 */
package com.norrivan.domain.useCase

data class GetTvGenresParams(
    val imageType: String,
    val imageVariant: String,
)
