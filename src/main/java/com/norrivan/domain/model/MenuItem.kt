/*
 * Menu entry of three required strings that kotlinx.serialization can encode and decode.
 */
package com.norrivan.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class MenuItem (
    val title: String,
    val image: String,
    val name: String,
)
