/*
 * Holds one collection entry; its fields are mutable and default to null.
 */
package com.norrivan.data.entity

data class CollectionItemEntity(
    var content: CollectionItemEntityContent? = null,
    var type: String? = null,
    var action: String? = null
)
