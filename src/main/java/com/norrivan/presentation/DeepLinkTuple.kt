/*
 * Parsed deeplink: raw string, host or play marker, path segments, widget origin.
 */
package com.norrivan.presentation

data class DeepLinkTuple(
    val deeplink: String,
    val deeplinkHost: String,
    val segments: List<String>,
    val playedFromWidget: Boolean?
)
