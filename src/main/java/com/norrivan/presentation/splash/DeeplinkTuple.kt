/*
 * Bundles a deeplink with its host, path segments and an optional widget flag.
 */
package com.norrivan.presentation.splash

data class DeeplinkTuple(val deeplink: String, val deeplinkHost: String, val segments: List<String>, val playedFromWidget: Boolean?)
