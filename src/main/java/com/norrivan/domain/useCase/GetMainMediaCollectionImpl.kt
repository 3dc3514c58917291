/*
 * Turns one page of a repository collection into a flat list of media items, each tagged with the
 * collection's title and the identifier it was requested by. The constructor passes the session
 * use case to UseCaseImpl, and execute only fetches and then maps.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.MediaContentDefaultCollectionItem
import com.norrivan.domain.repository.CollectionRepository

class GetMainMediaCollectionImpl(
    private val collectionRepository: CollectionRepository,
    getSession: GetSession
) : UseCaseImpl<MainMediaCollectionParams, ApiResult<List<MediaContentDefaultCollectionItem>>>(getSession),
    GetMainMediaCollection {
    override suspend fun execute(params: MainMediaCollectionParams): ApiResult<List<MediaContentDefaultCollectionItem>> {
        // The caller's identifier, page and page size are passed on unchanged.
        val result =
            collectionRepository.getCollection(params.identifier, params.page, params.pageSize)
        if (result is ApiResult.Success) {
            // On success each item is copied field by field. collectionTitle comes from the
            // collection and collectionShortname from params.identifier, so every item shares both
            // values. An empty page gives an empty Success list.
            return ApiResult.Success(result.data.items.map {
                MediaContentDefaultCollectionItem(
                    id = it.id,
                    collectionTitle = result.data.title,
                    collectionShortname = params.identifier,
                    title = it.title,
                    images = it.images,
                    playlistId = it.playlistId,
                    type = it.type,
                    action = it.action,
                    synopsis = it.synopsis,
                    releaseYear = it.releaseYear,
                    years = it.years,
                    duration = it.duration,
                    rating = it.rating,
                    labels = it.labels,
                    genres = it.genres,
                    promotionalMessage = it.promotionalMessage,
                    seasonsEpisodesTitle = it.seasonsEpisodesTitle
                )
            })
        }
        // Any result other than Success is returned as the same object, only retyped, and its
        // payload is never read.
        return result as ApiResult<List<MediaContentDefaultCollectionItem>>
    }
}
