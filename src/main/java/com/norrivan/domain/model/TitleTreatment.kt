/*
 * Holds a single 16:6 image, default-constructed when none is given; Serializable.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class TitleTreatment(
    val image16By6: Image16By6 = Image16By6()
) : Serializable
