package com.norrivan.data.entity

/**
 * Body of the GET collections/{id} response.
 */
data class CollectionWrapper(val collection: CollectionEntity)
