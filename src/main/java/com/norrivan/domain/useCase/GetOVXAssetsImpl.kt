/*
 * Passes its String input to the movie repository's download and returns that result unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.OvxContent
import com.norrivan.domain.repository.MovieRepository

class GetOVXAssetsImpl(
    private val movieRepository: MovieRepository,
    getSession: GetSession
) : UseCaseImpl<String, ApiResult<OvxContent>>(getSession), GetOVXAssets {
    /**
     * The string is passed on unchecked, and the success and failure cases get no separate
     * handling here.
     */
    override suspend fun execute(params: String): ApiResult<OvxContent> {
        return movieRepository.download(params)
    }
}
