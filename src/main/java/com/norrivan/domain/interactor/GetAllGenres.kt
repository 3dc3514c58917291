/*
 * Builds the genre list directly from the Apollo client rather than through a use case. observable
 * runs the MobileGenres query inside dataObservable, and mapToDomainEntity converts only a
 * successful result; an error result passes through untouched.
 */
package com.norrivan.domain.interactor

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Genre
import com.norrivan.domain.repository.GenresRepository
import com.norrivan.epix.now.MobileGenresQuery
import io.reactivex.Observable

/**
 * The Rx form of the genres the older movies screen lists: "All Movies" first, then the backend's
 * genres (the MobileGenres query), each by its collection's short name.
 */
class GetAllGenres(
    private val epixApolloClient: EpixApolloClient,
    schedulerProvider: SchedulerProvider
) : UseCase<List<Genre>, Unit>(schedulerProvider.executionScheduler), GetAllGenresInteractor {

    override fun observable(params: Unit): Observable<List<Genre>> =
        dataObservable {
            // orEmpty gives a genre without a collection short name an empty one. For example,
            // backend genres A and B yield three entries, with the all-genres entry at index 0.
            epixApolloClient.executeQuery(MobileGenresQuery()).mapToDomainEntity { data ->
                listOf(Genre(GenresRepository.ALL_GENRES_TITLE, GenresRepository.ALL_GENRES_SHORT_NAME)) +
                    data.genres.map { Genre(it.name, it.collectionShortName.orEmpty()) }
            }
        }
}
