/*
 * Enum of three content kinds, movie, episode and series, for shared presentation code.
 */
package com.norrivan.presentationcommon

enum class DetailsType {
    MOVIE, EPISODE, SERIES
}
