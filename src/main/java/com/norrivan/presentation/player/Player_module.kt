package com.norrivan.presentation.player

import com.norrivan.data.repository.HeartbeatDataRepository
import com.norrivan.data.repository.PlaybackStatusDataRepository
import com.norrivan.data.source.HeartbeatDataSource
import com.norrivan.data.source.PlaybackStatusDataSource
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.repository.HeartbeatRepository
import com.norrivan.domain.repository.PlaybackStatusRepository
import com.norrivan.domain.useCase.GetRecommendedCollection
import com.norrivan.domain.useCase.GetRecommendedCollectionImpl
import com.norrivan.domain.useCase.TrackStreamStatusData
import com.norrivan.domain.useCase.TrackStreamStatusDataImpl
import com.norrivan.domain.useCase.UpdateHeartbeat
import com.norrivan.domain.useCase.UpdateHeartbeatImpl
import com.norrivan.domain.useCase.UpdateTrailerHeartbeat
import com.norrivan.domain.useCase.UpdateTrailerHeartbeatImpl
import com.norrivan.presentation.R
import com.norrivan.presentation.player.liveTV.LiveTVPlayerViewModel
import com.norrivan.presentation.player.movie.MoviePlayerViewModel
import com.norrivan.presentation.player.offline.OfflinePlayerViewModel
import com.norrivan.presentation.player.trailer.TrailerPlayerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Koin module for player-related ViewModels and dependencies.
 *
 * This module provides all ViewModels required for different player types
 * (movie, trailer, live TV, and offline) along with their dependencies.
 * Each ViewModel gets as first argument whether the app runs in the "qa" environment.
 */
val playerModule = module {
    /**
     * Factory for MoviePlayerViewModel.
     * Requires PlayContent parameter to identify what content to play.
     */
    viewModel { (content: PlayContent) ->
        MoviePlayerViewModel(
            androidContext().resources.getString(R.string.env) == "qa",
            content,
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    /**
     * Factory for TrailerPlayerViewModel.
     * Requires PlayContent parameter to identify what content to play.
     */
    viewModel { (content: PlayContent) ->
        TrailerPlayerViewModel(
            androidContext().resources.getString(R.string.env) == "qa",
            content,
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    /**
     * Factory for LiveTVPlayerViewModel.
     * Requires PlayContent parameter to identify what content to play.
     */
    viewModel { (content: PlayContent) ->
        LiveTVPlayerViewModel(
            androidContext().resources.getString(R.string.env) == "qa",
            content,
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    /**
     * Factory for OfflinePlayerViewModel.
     * Requires PlayContent parameter to identify what content to play.
     */
    viewModel { (content: PlayContent) ->
        OfflinePlayerViewModel(
            androidContext().resources.getString(R.string.env) == "qa",
            content,
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    /**
     * Singleton providing the UpdateHeartbeat use case implementation.
     */
    single<UpdateHeartbeat> {
        // Koin creates each `single` lazily on first request and then reuses it for the
        // container's lifetime. Every player ViewModel therefore gets the same instance, and any
        // state it holds carries over between playback sessions.
        UpdateHeartbeatImpl(get())
    }

    /**
     * Singleton providing the UpdateTrailerHeartbeat use case implementation.
     */
    single<UpdateTrailerHeartbeat> {
        // Each `get()` is resolved by the type of the constructor parameter in that position, not
        // by its order here. Changing a parameter's type changes which definition is injected.
        UpdateTrailerHeartbeatImpl(get(), get())
    }

    /**
     * Singleton providing the HeartbeatRepository implementation.
     */
    single<HeartbeatRepository> {
        // This repository is a singleton too, so the heartbeat use cases that depend on it share
        // one instance.
        HeartbeatDataRepository(get(), get())
    }

    /**
     * Singleton providing the HeartbeatDataSource implementation.
     * Handles API communication for heartbeat data.
     */
    single<HeartbeatDataSource> {
        // Retrofit builds a proxy implementation of this interface, so a Retrofit instance must be
        // declared in some loaded module. Koin throws on first resolution if none is found.
        get<Retrofit>().create(HeartbeatDataSource::class.java)
    }

    /**
     * Singleton providing the TrackStreamStatusData use case implementation.
     */
    single<TrackStreamStatusData> {
        TrackStreamStatusDataImpl(get(), get())
    }

    /**
     * Singleton providing the PlaybackStatusRepository implementation.
     */
    single<PlaybackStatusRepository> {
        // This repository is a singleton, so the status use case and any other consumers share one
        // instance.
        PlaybackStatusDataRepository(get(), get())
    }

    /**
     * Singleton providing the PlaybackStatusDataSource implementation.
     * Handles API communication for playback status data.
     */
    single<PlaybackStatusDataSource> {
        // This is built from the same Retrofit singleton as the heartbeat source, so both share
        // its base URL, converters and client.
        get<Retrofit>().create(PlaybackStatusDataSource::class.java)
    }

    /**
     * Singleton providing the GetRecommendedCollection use case implementation.
     */
    single<GetRecommendedCollection> {
        GetRecommendedCollectionImpl(get(), get())
    }
}
