/*
 * Holds a Plan's label text, its legal text (empty by default) and its product.
 */
package com.norrivan.domain.model

data class CurrentPlan (
    override val labelText: String?,
    override val legal: String = "",
    override val product: Product
): Plan
