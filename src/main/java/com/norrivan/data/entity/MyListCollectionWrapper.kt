/*
 * Items and their count arrive as separate fields; items defaults to empty and totalCount to 0.
 */
package com.norrivan.data.entity

/**
 * Body of GET queue: the user's list items and the total count.
 */
data class MyListCollectionWrapper(
    val queue: MyListQueueEntity,
    val meta: MyListMetaEntity
)

data class MyListQueueEntity(val items: List<MyListItemEntity> = emptyList())

/**
 * Each entry reuses the search content shape, with its type beside it.
 */
data class MyListItemEntity(
    val type: String,
    val content: SearchItemContentEntity
)

data class MyListMetaEntity(val totalCount: Int = 0)
