/*
 * Gives the contract for title data. It covers fetching a movie, resolving an episode's movie id,
 * getting the offline download content, and asking for the next play-flow action. Each call
 * suspends and wraps its value in ApiResult. The play result is a PlayFlowAction such as
 * ContinuePlay, LoginPlayFlow, StartBillingPlayFlow, OpenUrlPlayFlow or ShowNoticePlayFlow, so the
 * caller must branch on its kind.
 */
package com.norrivan.domain.repository

import com.apollographql.apollo.api.Optional
import com.norrivan.data.EpixApolloClient
import com.norrivan.data.entity.mapper.toPlayContentType
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Blur
import com.norrivan.domain.model.Hero
import com.norrivan.domain.model.Image16By6
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.OvxContent
import com.norrivan.domain.model.Person
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TitleTreatment
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.playFlowActions.BingeAction
import com.norrivan.domain.playFlowActions.BingeData
import com.norrivan.domain.playFlowActions.BrowsePlayFlow
import com.norrivan.domain.playFlowActions.ConfirmProviderPlayFlow
import com.norrivan.domain.playFlowActions.ContinuePlay
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.NoopPlayFlow
import com.norrivan.domain.playFlowActions.OpenUrlPlayFlow
import com.norrivan.domain.playFlowActions.OverlayRecommendations
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentNextItem
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.StartBillingPlayFlow
import com.norrivan.domain.playFlowActions.UnlinkProviderPlayFlow
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.epix.now.DownloadQuery
import com.norrivan.epix.now.EpisodeQuery
import com.norrivan.epix.now.MovieQuery
import com.norrivan.epix.now.PlayQuery
import com.norrivan.epix.now.fragment.Content
import com.norrivan.epix.now.fragment.DownloadContent
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum
import com.norrivan.epix.now.type.PlayFlowActionEnum
import com.google.gson.Gson
import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Second
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.domain.playFlowActions.EncryptionScheme
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.playFlowActions.SkipIntro
import com.norrivan.epix.now.fragment.PlayContent as PlayContentFragment
import com.norrivan.epix.now.fragment.ShowNotice
import com.norrivan.epix.now.type.BehaviorEnum
import com.norrivan.epix.now.type.EncryptionSchemeEnum
import com.norrivan.epix.now.type.PackagingSystemEnum

interface MovieRepository {
    /**
     * A success carries the full Movie model for the given id.
     */
    suspend fun getMovie(id: String): ApiResult<Movie>

    /**
     * Resolves an episode id to the id of its movie, which a success carries as a String.
     */
    suspend fun getMovieIdForEpisode(episodeId: String): ApiResult<String>

    /**
     * Returns the OvxContent used to download the title with this id.
     */
    suspend fun download(id: String): ApiResult<OvxContent>

    /**
     * continuationContext can be the value carried by a chosen Action or BingeAction, or null.
     * playBehaviour may be null too. A failure arrives as ApiResult.Error, which dataObservable
     * turns into a stream error for PlayFlow callers.
     */
    suspend fun play(
        playlistId: String,
        continuationContext: String?,
        playBehaviour: PlayBehaviour?,
    ): ApiResult<PlayFlowAction>
}
