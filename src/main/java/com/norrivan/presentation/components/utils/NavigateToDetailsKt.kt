/*
 * Opens the detail, search and collection screens from a Context by building explicit Intents with
 * extras. navigateToDetails picks the activity from the item type: movies and episodes share
 * MovieDetailsActivity and are told apart by a DetailsType extra, series go to
 * SeriesDetailsActivity, and every other type does nothing.
 */
package com.norrivan.presentation.components.utils

import android.content.Context
import android.content.Intent
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.collection.CollectionActivity
import com.norrivan.presentation.details.movie.MovieDetailsActivity
import com.norrivan.presentation.details.series.SeriesDetailsActivity
import com.norrivan.presentation.search.SearchActivity
import com.norrivan.presentationcommon.DetailsType

fun navigateToDetails(
    id: String,
    type: CollectionItemType,
    context: Context
) {
    when (type) {
        CollectionItemType.MOVIE -> startMovieDetailsActivity(id, DetailsType.MOVIE, context)
        CollectionItemType.SERIES -> startSeriesDetailsActivity(id, context)
        CollectionItemType.EPISODE -> startMovieDetailsActivity(id, DetailsType.EPISODE, context)
        else -> {
            // No details screen for other item types
        }
    }
}

private fun startMovieDetailsActivity(
    id: String,
    type: DetailsType,
    context: Context
) {
    Intent(context, MovieDetailsActivity::class.java).apply {
        putExtra("id", id)
        // The enum goes in as an extra under the key "type", which the movie screen must read back
        // under the same key.
        putExtra("type", type)
        // The extras are set before this call inside apply, so the started activity receives them.
        context.startActivity(this)
    }
}

private fun startSeriesDetailsActivity(
    id: String,
    context: Context
) {
    Intent(context, SeriesDetailsActivity::class.java).apply {
        putExtra("id", id)
        // A series always opens with season 0 here; callers cannot choose the season.
        putExtra("season", 0)
        context.startActivity(this)
    }
}

fun navigateToSearch(
    searchTerm: String?,
    context: Context
) {
    Intent(context, SearchActivity::class.java).apply {
        // searchTerm may be null, in which case a null String is stored under the key.
        putExtra(SearchActivity.SEARCH_TERM, searchTerm)
        context.startActivity(this)
    }
}

fun navigateToCollection(
    id: String,
    context: Context
) {
    Intent(context, CollectionActivity::class.java).apply {
        putExtra(CollectionActivity.ID, id)
        context.startActivity(this)
    }
}
