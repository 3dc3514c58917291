/*
 * Registers the search feature's dependencies with Koin: a view model, two pager flows for each of
 * two search screens, a top-searches use case, a search interactor and two list adapters. Koin
 * resolves each `get` by type from this module or others, so every requested type must be bound
 * somewhere before the view model is first created. Each `single` is built once per Koin container
 * and shared by every consumer. Each `factory` gives a fresh instance on every request.
 */
package com.norrivan.presentation.search

import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.interactor.DoSearch
import com.norrivan.domain.interactor.DoSearchInteractor
import com.norrivan.domain.repository.SearchRepository
import com.norrivan.domain.useCase.AddToMyList
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserStatus
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.search.GetTopSearches
import com.norrivan.domain.useCase.search.GetTopSearchesImpl
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.search.model.paging.SearchPagerFlow
import com.norrivan.presentationcommon.search.model.paging.SearchPagerFlowImpl
import com.norrivan.presentationcommon.search.model.paging.TopSearchesPagerFlow
import com.norrivan.presentationcommon.search.model.paging.TopSearchesPagerFlowImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val searchModule = module {
    viewModel {
        // Arguments are positional, so their order must match the SearchViewModel constructor. Two
        // different types share the name SearchPagerFlow: the imported one from
        // presentationcommon, and the one in this package, which is written out in full. Both are
        // bound below.
        SearchViewModel(
            get<TopSearchesPagerFlow>(),
            get<SearchPagerFlow>(),
            get<GetUserStatus>(),
            get<GetSession>(),
            get<RemoveFromMyList>(),
            get<AddToMyList>(),
            get<ErrorHandler>(),
            get<TrackEvent>(),
            get<PlayFlow>(),
            get<EnvironmentDataStore>(),
            get<com.norrivan.presentation.search.SearchPagerFlow>(),
        )
    }

    // This single instance is shared with anything else that injects the presentationcommon
    // SearchPagerFlow.
    single<SearchPagerFlow> { SearchPagerFlowImpl() }
    // SearchRepository has no binding here, so another loaded module must supply it.
    single<GetTopSearches> { GetTopSearchesImpl(
        get<SearchRepository>(),
        get<GetSession>()
    ) }
    single<TopSearchesPagerFlow>{ TopSearchesPagerFlowImpl() }
    // The older search screen (SearchFragment): its pager of collection items and the search it runs, its lists.
    single<com.norrivan.presentation.search.SearchPagerFlow> { com.norrivan.presentation.search.SearchPagerFlowImpl() }
    // Koin infers both arguments from DoSearch's constructor parameter types.
    single<DoSearchInteractor> { DoSearch(get(), get()) }
    // Because these are factories, each injection gets a new adapter, and no adapter instance is
    // shared.
    factory { SearchAdapter() }
    factory { SearchSkeletonAdapter() }
}
