/*
 * Fetches one episode by id as an RxJava Observable emitting a Result wrapper.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.model.Episode
import com.norrivan.domain.model.Result
import io.reactivex.Observable

interface EpisodeRepository {
    fun get(episodeId: String): Observable<Result<Episode>>
}
