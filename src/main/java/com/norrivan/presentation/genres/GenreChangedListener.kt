/*
 * Callback through which the genre sheet reports the tapped genre.
 */
package com.norrivan.presentation.genres

interface GenreChangedListener {
    fun onSelectionChanged(item: GenreItem)
}
