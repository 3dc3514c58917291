/*
 * Holds an MSO name and its URL as a kotlinx-serializable value.
 */
package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
internal data class MsoRoute(
    val msoName: String,
    val url: String,
)
