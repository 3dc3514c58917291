/*
 * Declares an empty marker interface that series video types can implement.
 */
package com.norrivan.domain.model.series

interface SeriesVideo
