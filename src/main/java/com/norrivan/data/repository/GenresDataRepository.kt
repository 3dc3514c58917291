/*
 * Maps each token from the token stream to a genre request and turns the response into domain
 * Genre values. Because of switchMap, a newer token replaces the request still pending. The
 * outcome goes through retrofitResponseToResult.
 */
package com.norrivan.data.repository

import com.norrivan.domain.model.Genre
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.GenresRepository
import com.norrivan.data.source.GenresDataSource
import io.reactivex.Observable

class GenresDataRepository(
    private val tokenObservable: Observable<String>,
    private val genresDataSource: GenresDataSource
) : GenresRepository {
    override fun getAll(): Observable<Result<List<Genre>>> {
        return tokenObservable.switchMap {
            genresDataSource.getAll(it)
        }.map {

            // A fixed "All Movies" entry is always put first, so a successful result is never
            // empty.
            listOf(Genre("All Movies", "all-movies")) + it.genre.items.map { genre ->
                Genre(genre.content.title, genre.content.shortName)
            }
        }.retrofitResponseToResult()
    }
}
