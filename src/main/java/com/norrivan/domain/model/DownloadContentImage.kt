/*
 * Pairs the two required story-art URLs that DownloadableMedia uses as its image.
 */
package com.norrivan.domain.model

data class DownloadContentImage(
    val storyArt4By3Url: String,
    val storyArt16By9Url: String,
)
