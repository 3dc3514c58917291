/*
 * Fills in missing playlist ids on stored downloads: each item with an empty playlistId gets a
 * phone-type movie lookup, and the id and playlistId from the returned details are written back
 * through updatePlaylistId. concatMapEager starts these lookups together but emits their results
 * in download order.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.DeviceType
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.DownloadsRepository
import com.norrivan.domain.repository.MovieRepository
import io.reactivex.Observable

/**
 * A Result.Error is turned into a stream error, which ends the whole chain, so downloads after it
 * are not updated in that run.
 */
class PopulatePlaylistIdForDownloadItems(
    private val downloadsRepository: DownloadsRepository,
    private val movieRepository: MovieRepository,
    schedulerProvider: SchedulerProvider
) : UseCase<Unit, Unit>(schedulerProvider.executionScheduler), PopulatePlaylistIdForDownloadItemsInteractor {

    // Looks up movie details only for downloads that have no playlist id yet, then stores the fetched id
    override fun observable(params: Unit): Observable<Unit> = downloadsRepository.getAll()
        .flatMapIterable { it }
        .concatMapEager { downloadItem ->
            if (downloadItem.playlistId.isEmpty()) movieRepository.get(downloadItem.id, DeviceType.PHONE) else Observable.empty()
        }
        .switchMap { result ->
            when (result) {
                is Result.Success -> Observable.just(result.data)
                is Result.Error -> Observable.error(result.error)
            }
        }
        .switchMap { movieDetails ->
            downloadsRepository.updatePlaylistId(movieDetails.id, movieDetails.playlistId)
        }
}
