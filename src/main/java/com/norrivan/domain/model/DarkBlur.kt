/*
 * Bundles four image variants, each defaulting to its own no-argument instance, and implements
 * java.io.Serializable.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class DarkBlur(
    val image4By3: Image4By3 = Image4By3(),
    val image16By9: Image16By9 = Image16By9(),
    val image16By6: Image16By6 = Image16By6(),
    val image2By3: Image2By3 = Image2By3()
) : Serializable
