/*
 * Contract for any type that exposes one blur, one dark blur and four image variants.
 */
package com.norrivan.domain.model

interface ImageSource {
    val blur: Blur
    val darkBlur: DarkBlur
    val image16By6: Image16By6
    val image16By9: Image16By9
    val image2By3: Image2By3
    val image4By3: Image4By3
}
