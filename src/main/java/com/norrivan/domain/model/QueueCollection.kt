/*
 * Holds queue entries as MyListCollectionItem values, with an empty list by default.
 */
package com.norrivan.domain.model

data class QueueCollection(val items: List<MyListCollectionItem> = listOf())
