/*
 * Describes whether a purchase can be restored; defaults mean not restorable, with blank text.
 */
package com.norrivan.domain.model

data class RestorablePurchaseStatus(
    val isRestorable: Boolean = false,
    val title: String = "",
    val subtitle: String = ""
)
