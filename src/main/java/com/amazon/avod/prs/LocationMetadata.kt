/*
 * Carries a view's width, height and x, y position as integers, each filled from the JSON key of
 * the same name.
 */
package com.amazon.avod.prs

import com.fasterxml.jackson.annotation.JsonProperty

data class LocationMetadata constructor(
    @JsonProperty("viewHeight")
    val viewHeight: Int,
    @JsonProperty("viewWidth")
    val viewWidth: Int,
    @JsonProperty("x")
    val x: Int,
    @JsonProperty("y")
    val y: Int
)
