/*
 * Wraps one non-null series page under a page field.
 */
package com.norrivan.data.entity

data class SeriesPageEntityWrapper(
    val page: SeriesPageEntity
)
