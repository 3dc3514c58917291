/*
 * Registers the Koin bindings for the series screen: a view model built fresh for each request,
 * plus a singleton pages data source, repository and page use case, each wired from the graph.
 */
package com.norrivan.presentation.mainMediaContent.series

import com.norrivan.data.repository.pages.PagesDataRepository
import com.norrivan.data.source.PagesDataSource
import com.norrivan.domain.repository.pages.PagesRepository
import com.norrivan.domain.useCase.pages.GetSeriesPage
import com.norrivan.domain.useCase.pages.GetSeriesPageImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val seriesModule = module {
    // This is a factory, so each lookup creates a new view model, and every argument is resolved
    // by type from Koin.
    factory<SeriesViewModel> {
        SeriesViewModel(
            trackEvent = get(),
            getSession = get(),
            getSeriesPage = get(),
            playFlow = get(),
            environmentDataStore = get(),
            mainMediaCollectionPagerFlow = get(),
            getUserStatus = get(),
            addToMyList = get(),
            removeFromMyList = get(),
            networkStatusTracker = get(),
            getDownloads = get(),
            errorHandler = get()
        )
    }

    single<PagesDataSource> {
        // Retrofit generates the PagesDataSource implementation from its interface once, reusing
        // the Retrofit instance in the graph.
        get<Retrofit>()
            .create(PagesDataSource::class.java)
    }
    single<PagesRepository> {
        PagesDataRepository(
            sessionDataStore = get(),
            pagesDataSource = get()
        )
    }
    single<GetSeriesPage> {
        GetSeriesPageImpl(
            pagesDataRepository = get(),
            getSession = get()
        )
    }
}
