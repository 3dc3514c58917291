/*
 * Plan for another Product, with an upgrade flag and empty legal text by default.
 */
package com.norrivan.domain.model

data class AlternativePlan(
    override val labelText: String?,
    override val legal: String = "",
    override val product: Product,
    val isUpgrade: Boolean
) : Plan
