/*
 * Groups four image sets, each built with its default constructor when omitted.
 */
package com.norrivan.domain.model

data class ImagesV2(
    val storyArt: StoryArt = StoryArt(),
    val poster: Poster = Poster(),
    val hero: Hero = Hero(),
    val blur: Blur = Blur()
)
