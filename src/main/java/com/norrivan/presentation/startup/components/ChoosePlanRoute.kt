package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

/**
 * startPurchase defaults to false, so decoding without it opens the plans without starting a
 * purchase.
 */
@Serializable
internal data class ChoosePlanRoute(
    val startPurchase: Boolean = false,
)
