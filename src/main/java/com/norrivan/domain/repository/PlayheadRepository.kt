/*
 * Fetches playheads for a list of playlist ids in one call, as an Observable emitting a Result
 * that wraps the list.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.Result
import io.reactivex.Observable

interface PlayheadRepository {
    fun get(playlistIds: List<String>): Observable<Result<List<Playhead>>>
}
