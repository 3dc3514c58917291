/*
 * Registers with Koin what the movies screen needs, resolving each constructor argument from the
 * graph with get().
 */
package com.norrivan.presentation.movies

import com.norrivan.domain.interactor.GetAllGenres
import com.norrivan.domain.interactor.GetAllGenresInteractor
import com.norrivan.domain.interactor.GetMovies
import com.norrivan.domain.interactor.GetMoviesInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The older movies screen (MoviesFragment): its view model, the genres and movie pages it reads, its lists.
 */
val moviesModule = module {
    // The view model is scoped to the screen's ViewModel lifecycle; all four of its dependencies
    // must be registered in the graph.
    viewModel { MoviesViewModel(trackEvent = get(), moviesPagerFlow = get(), getAllGenres = get(), errorHandler = get()) }
    // single: one pager and one interactor instance are shared by every lookup.
    single<MoviesPagerFlow> { MoviesPagerFlowImpl() }
    single<GetAllGenresInteractor> { GetAllGenres(get(), get()) }
    single<GetMoviesInteractor> { GetMovies(get(), get()) }
    // factory: each injection gets a new adapter, so two views never share one.
    factory { MoviesAdapter() }
    factory { MoviesSkeletonAdapter() }
}
