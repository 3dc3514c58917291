/*
 * Describes an image by two URL strings, one per orientation.
 */
package com.norrivan.domain.model

interface Image {
    val portraitUrl: String
    val landscapeUrl: String
}
