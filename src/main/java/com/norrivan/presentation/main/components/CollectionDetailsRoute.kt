/*
 * A serializable route value that identifies a collection by its id.
 */
package com.norrivan.presentation.main.components

import kotlinx.serialization.Serializable

@Serializable
data class CollectionDetailsRoute(val id: String)
