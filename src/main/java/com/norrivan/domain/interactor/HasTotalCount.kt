/*
 * A one-member contract for interactors that record a total item count for each collection term
 * they fetched.
 */
package com.norrivan.domain.interactor

/**
 * An interactor that keeps the total item count of each collection it fetched, by collection term.
 */
interface HasTotalCount {
    /**
     * The map is mutable, so its holder can add or overwrite a term's count.
     */
    val totalCount: MutableMap<String, Int>
}
