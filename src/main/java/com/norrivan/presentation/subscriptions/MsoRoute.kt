package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
private data class MsoRoute(
    val msoName: String,
    val url: String,
)
