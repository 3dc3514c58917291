/*
 * Content id with Long position, last-watch and duration values.
 */
package com.norrivan.data.entity

data class AmazonWatchActivityItem(
    val contentId: String,
    val currentPosition: Long,
    val lastWatch: Long,
    val duration: Long
)
