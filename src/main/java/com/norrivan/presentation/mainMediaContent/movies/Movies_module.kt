/*
 * Registers the Koin definitions for the movies screen: a MoviesViewModel and a shared
 * GetMoviesPage.
 */
package com.norrivan.presentation.mainMediaContent.movies

import com.norrivan.domain.useCase.pages.GetMoviesPage
import com.norrivan.domain.useCase.pages.GetMoviesPageImpl

import org.koin.dsl.module

val moviesModule = module {

    // factory builds a new MoviesViewModel on each resolution, resolving every named argument by
    // type.
    factory {
        MoviesViewModel(
            trackEvent = get(),
            getSession = get(),
            getMoviesPage = get(),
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
    // single keeps one GetMoviesPageImpl for the container's lifetime, with both constructor
    // arguments resolved by type.
    single<GetMoviesPage> {
        GetMoviesPageImpl(
            get(),
            get()
        )
    }

}
