/*
 * Bundles four image groups; each defaults to a freshly built instance, so Images() needs no
 * arguments.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Images(
    val storyArt: StoryArt = StoryArt(),
    val poster: Poster = Poster(),
    val hero: Hero = Hero(),
    val titleTreatment: TitleTreatment = TitleTreatment(),
) : Serializable
