/*
 * Koin module that wires the details screen, binding each domain use case to its implementation,
 * each repository to a data-backed class and each network data source to a Retrofit-generated
 * service. Lookups chain through the container: view models ask for use cases, use cases for
 * repositories, and repositories for data sources or an Apollo client registered elsewhere.
 * Singles are built lazily on first lookup and then reused for the container's life, while the
 * movie details view model is rebuilt on every request.
 */
package com.norrivan.presentation.details

import com.norrivan.data.repository.MovieDataRepository
import com.norrivan.data.repository.MyListDataRepository
import com.norrivan.data.repository.RecommendationDataRepository
import com.norrivan.data.repository.UserStatusDataRepository
import com.norrivan.data.source.MyListDataSource
import com.norrivan.data.source.RecommendationsDataSource
import com.norrivan.domain.model.movie.MovieData
import com.norrivan.domain.repository.MovieRepository
import com.norrivan.domain.repository.MyListRepository
import com.norrivan.domain.repository.RecommendationRepository
import com.norrivan.domain.repository.UserStatusRepository
import com.norrivan.domain.useCase.AddToMyList
import com.norrivan.domain.useCase.AddToMyListImpl
import com.norrivan.domain.useCase.GetRecommendation
import com.norrivan.domain.useCase.GetRecommendationImpl
import com.norrivan.domain.useCase.GetUserStatus
import com.norrivan.domain.useCase.GetUserStatusImpl
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowImpl
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListImpl
import com.norrivan.domain.useCase.movie.GetMovie
import com.norrivan.domain.useCase.movie.GetMovieIdForEpisode
import com.norrivan.domain.useCase.movie.GetMovieIdForEpisodeImpl
import com.norrivan.domain.useCase.movie.GetMovieImpl
import com.norrivan.presentation.core.di.MOBILE_SUPPORTED_PLAY_FLOW_ACTIONS
import com.norrivan.presentation.details.movie.MovieDetailsViewModel
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import retrofit2.Retrofit

/**
 * A missing definition for any get() below only surfaces as a Koin resolution error the first time
 * that dependency is requested, not when the module loads.
 */
val detailsModule = module {

    // The movie is passed in as a definition parameter by the caller
    factory { (movie: MovieData) ->
        MovieDetailsViewModel(
            movieData = movie,
            coroutineContext = Dispatchers.IO,
            getSession = get(),
            getMovie = get(),
            getUserStatus = get(),
            downloadContent = get(),
            mediaVideoDownloader = get(),
            getRecommendation = get(),
            addToMyList = get(),
            downloadOnlyOnWifiOptionDataStore = get(),
            removeFromMyList = get(),
            trackEvent = get(),
            trackDownloadEvent = get(),
            getWidget = get(),
            playFlow = get(),
            environmentDataStore = get(),
            errorHandler = get()
        )
    }

    // Unlike the factory above, this goes through Koin's ViewModel support, so the instance is
    // kept in the owner's ViewModelStore and survives configuration changes.
    viewModel {
        DetailsTopAppBarViewModel(
            getSessionInteractor = get(),
            getSettingsInteractor = get(),
            errorHandler = get()
        )
    }

    // Positional get() calls are resolved by constructor parameter type, so reordering the
    // implementation's parameters needs no change here unless two share a type.
    single<GetMovieIdForEpisode> { GetMovieIdForEpisodeImpl(get(), get()) }

    single<GetMovie> { GetMovieImpl(get(), get()) }

    // The supported play-flow actions come from a fixed mobile constant rather than from the
    // container.
    single<MovieRepository> {
        MovieDataRepository(
            epixApolloClient = get(),
            supportedPlayFlowActions = MOBILE_SUPPORTED_PLAY_FLOW_ACTIONS
        )
    }

    single<RemoveFromMyList> { RemoveFromMyListImpl(get(), get()) }

    single<AddToMyList> { AddToMyListImpl(get(), get()) }

    single<MyListRepository> {
        MyListDataRepository(
            myListDataSource = get(),
            sessionDataStore = get()
        )
    }

    // Retrofit's create builds a proxy for the interface; keeping it single means every repository
    // shares one proxy over the same Retrofit instance.
    single<MyListDataSource> { get<Retrofit>().create(MyListDataSource::class.java) }

    single<PlayFlow> { PlayFlowImpl(get(), get()) }

    single<GetRecommendation> { GetRecommendationImpl(get(), get()) }

    single<RecommendationRepository> {
        RecommendationDataRepository(
            sessionDataStore = get(),
            recommendationsDataSource = get()
        )
    }

    single<RecommendationsDataSource> {
        get<Retrofit>().create(RecommendationsDataSource::class.java)
    }

    // The Apollo client is resolved by type, the same way as for the movie repository.
    single<UserStatusRepository> {
        UserStatusDataRepository(
            epixApolloClient = get()
        )
    }

    single<GetUserStatus> { GetUserStatusImpl(get(), get()) }
}
