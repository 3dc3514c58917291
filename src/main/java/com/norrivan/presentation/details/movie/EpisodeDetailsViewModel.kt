/*
 * Supplies an episode's details to the shared movie details screen by plugging an episode fetch
 * and an episode-specific analytics event into the base movie details view model. getMovieDetails
 * requests the episode for the stored id and device type, turns an error result into a stream
 * error, and maps the episode's movie data into MovieDetails. Resources, the entitlement and
 * recommendation interactors, the schedulers and the media view model pass straight through to the
 * base class.
 */
package com.norrivan.presentation.details.movie

import android.content.res.Resources

import com.norrivan.domain.model.DeviceType
import com.norrivan.domain.model.Entitlements
import com.norrivan.domain.model.MovieDetails
import com.norrivan.domain.model.ServiceLevel
import com.norrivan.domain.model.toPlayableMediaBase
import com.norrivan.domain.model.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.CheckEntitlementsInteractor
import com.norrivan.domain.interactor.GetEpisodeInteractor
import com.norrivan.domain.interactor.GetEpisodeParams
import com.norrivan.domain.interactor.GetRecommendationInteractor
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentation.details.MediaViewModel

import io.reactivex.Observable

class EpisodeDetailsViewModel(
    resources: Resources,
    private val trackEvent: TrackEvent,
    private val episodeId: String,
    private val deviceType: DeviceType,
    private val getEpisode: GetEpisodeInteractor,
    getRecommendation: GetRecommendationInteractor,
    checkEntitlements: CheckEntitlementsInteractor,
    schedulerProvider: SchedulerProvider,
    mediaViewModel: MediaViewModel
) : BaseMovieDetailsViewModel(
    resources,
    checkEntitlements,
    getRecommendation,
    schedulerProvider,
    mediaViewModel
) {

    override fun sendScreenEvent() {
        // The event carries the episode id, so the screen view is recorded against this episode
        // rather than only against the page type.
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.EPISODE_DETAILS_PAGE, episodeId = episodeId))
    }

    override fun getMovieDetails(): Observable<MovieDetails> {
        // switchMap unwraps the Result: Success becomes a single emitted value, while Error
        // becomes onError, which ends the stream so that subscribers see the failure on their
        // error path instead of getting a value.
        return getEpisode.execute(GetEpisodeParams(episodeId, deviceType))
            .switchMap { result ->
                when (result) {
                    is Result.Success -> Observable.just(result.data)
                    is Result.Error -> Observable.error(result.error)
                }
            }
            .map { response ->
                // The episode carries its details as a Movie; the details screen reads them as
                // MovieDetails (the playable media with queue state and entitlements). The Movie
                // carries no service level: it gets the one an unknown code maps to.
                with(response.movieDetails) {
                    MovieDetails(
                        playable = toPlayableMediaBase(),
                        queued = addedToQueue,
                        queueItemId = queuedItemId.toIntOrNull(),
                        entitlements = Entitlements(
                            playable = canWatch,
                            ovxEnabled = ovxEnabled,
                            serviceLevel = ServiceLevel.fromString("")
                        )
                    )
                }
            }
    }
}
