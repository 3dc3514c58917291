/*
 * Bundles poster images in several aspect ratios plus a blur, each defaulting to a new instance.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Poster(
    val image16By9: Image16By9 = Image16By9(),
    val image16By6: Image16By6 = Image16By6(),
    val image4By3: Image4By3 = Image4By3(),
    val image2By3: Image2By3 = Image2By3(),
    val blur: Blur = Blur(),
) : Serializable
