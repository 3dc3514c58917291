/*
 * Registers with Koin how to build the series details view model and the series, season and
 * episode lookups it uses. The view model is created on request with the SeriesData the caller
 * passes; every other constructor argument is resolved from the container. Each repository is
 * built on epixApolloClient, and each use case pairs its repository with the session lookup.
 */
package com.norrivan.presentation.details.series

import com.norrivan.data.repository.series.EpisodesDataRepository
import com.norrivan.data.repository.series.SeasonsDataRepository
import com.norrivan.data.repository.series.SeriesDataRepository
import com.norrivan.domain.model.series.SeriesData
import com.norrivan.domain.repository.series.EpisodesRepository
import com.norrivan.domain.repository.series.SeasonsRepository
import com.norrivan.domain.repository.series.SeriesRepository
import com.norrivan.domain.useCase.series.GetEpisodes
import com.norrivan.domain.useCase.series.GetEpisodesImpl
import com.norrivan.domain.useCase.series.GetSeasons
import com.norrivan.domain.useCase.series.GetSeasonsImpl
import com.norrivan.domain.useCase.series.GetSeries
import com.norrivan.domain.useCase.series.GetSeriesImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val seriesDetailsModule = module {

    // The series data is passed as the first definition parameter.
    viewModel { (seriesData: SeriesData) ->
        SeriesDetailsViewModel(
            seriesData = seriesData,
            getSession = get(),
            getSeries = get(),
            getSeasons = get(),
            getEpisodes = get(),
            getUserStatus = get(),
            addToMyList = get(),
            removeFromMyList = get(),
            getRecommendation = get(),
            mediaVideoDownloader = get(),
            downloadContent = get(),
            trackEvent = get(),
            downloadOnlyOnWifiOptionDataStore = get(),
            trackDownloadEvent = get(),
            getWidget = get(),
            playFlow = get(),
            environmentDataStore = get(),
            errorHandler = get(),
            datadogLogger = get()
        )
    }

    // These are singletons, so every consumer shares one instance. Their get() calls run only when
    // the definition is first resolved, so epixApolloClient must be registered in another loaded
    // module or creation fails at that point.
    single<SeriesRepository> { SeriesDataRepository(epixApolloClient = get()) }
    single<SeasonsRepository> { SeasonsDataRepository(epixApolloClient = get()) }
    single<EpisodesRepository> { EpisodesDataRepository(epixApolloClient = get()) }
    // Bound to the interface types, so any get() asking for GetSeries, GetSeasons or GetEpisodes
    // receives these implementations.
    single<GetSeries> { GetSeriesImpl(seriesRepository = get(), getSession = get()) }
    single<GetSeasons> { GetSeasonsImpl(seasonsRepository = get(), getSession = get()) }
    single<GetEpisodes> { GetEpisodesImpl(episodesRepository = get(), getSession = get()) }
}
