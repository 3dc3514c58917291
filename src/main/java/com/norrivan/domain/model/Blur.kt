/*
 * Serializable group of three image aspect-ratio variants, each defaulting to its no-argument
 * instance.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Blur(
    val image4By3: Image4By3 = Image4By3(),
    val image16By9: Image16By9 = Image16By9(),
    val image16By6: Image16By6 = Image16By6(),
) : Serializable
