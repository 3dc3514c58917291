/*
 * Observable contract for loading every genre, wrapped in Result.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.model.Genre
import com.norrivan.domain.model.Result
import io.reactivex.Observable

interface GenresRepository {

    fun getAll(): Observable<Result<List<Genre>>>

    companion object {
        // Shared short name and title for an all-movies genre entry.
        const val ALL_GENRES_SHORT_NAME = "all-movies"
        const val ALL_GENRES_TITLE = "All Movies"
    }
}
