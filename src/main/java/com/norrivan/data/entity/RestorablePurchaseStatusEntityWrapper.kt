/*
 * The status nests under purchase, so callers read purchase.restorable and purchase.labels.
 */
package com.norrivan.data.entity

/**
 * Body of POST purchases/google/restore_status: whether the store purchase can be restored to an
 * account, with the texts to show.
 */
data class RestorablePurchaseStatusEntityWrapper(val purchase: RestorablePurchaseStatusEntity)

/**
 * Defaults to not restorable, with no labels, when those fields are not given.
 */
data class RestorablePurchaseStatusEntity(
    val restorable: Boolean = false,
    val labels: RestorablePurchaseLabelsEntity? = null
)

/**
 * Either text may be null.
 */
data class RestorablePurchaseLabelsEntity(
    val title: String? = null,
    val message: String? = null
)
