/*
 * Wraps a list of watch activity items in one container.
 */
package com.norrivan.data.entity

data class AmazonWatchActivityEntity(
    val items: List<AmazonWatchActivityItem>
)
