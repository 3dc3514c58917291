/*
 * Holds the identifiers of every item to remove in a single request.
 */
package com.norrivan.domain.useCase

data class RemoveFromMyListParams(
    val myListItemsId: List<String>,
)
