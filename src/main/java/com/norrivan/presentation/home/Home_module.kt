/*
 * Koin module that wires the home screen, from Retrofit data sources through repositories and
 * interactors up to HomeViewModel. Each data source is a Retrofit-generated interface; a
 * repository wraps it, and an interactor combines that repository with the SchedulerProvider. The
 * view model and list adapters are factories, so every request builds a new one, while data
 * sources, repositories, interactors and pager flows are singles shared by every consumer. Each
 * get() resolves by type when an instance is first built, so every requested type needs a
 * definition in the running graph or creation throws.
 */
package com.norrivan.presentation.home

import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.repository.CollectionDataRepository
import com.norrivan.data.repository.ExtrasDataRepository
import com.norrivan.data.repository.menu.MenuDataRepository
import com.norrivan.data.repository.WidgetDataRepository
import com.norrivan.data.source.CollectionDataSource
import com.norrivan.data.source.ExtrasDataSource
import com.norrivan.data.source.WidgetDataSource
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.AddToQueue
import com.norrivan.domain.interactor.AddToQueueInteractor
import com.norrivan.domain.interactor.GetCollections
import com.norrivan.domain.interactor.GetCollectionsInteractor
import com.norrivan.domain.interactor.GetExtrasDetails
import com.norrivan.domain.interactor.GetExtrasDetailsInteractor
import com.norrivan.domain.interactor.GetHomeCollections
import com.norrivan.domain.interactor.GetHomeCollectionsInteractor
import com.norrivan.domain.interactor.GetMenu
import com.norrivan.domain.interactor.GetMenuInteractor
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetUserStatus
import com.norrivan.domain.interactor.PlayFlow
import com.norrivan.domain.interactor.RemoveFromQueue
import com.norrivan.domain.interactor.RemoveFromQueueInteractor
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.domain.repository.CollectionRepository
import com.norrivan.domain.repository.ExtrasRepository
import com.norrivan.domain.repository.MenuRepository
import com.norrivan.domain.repository.WidgetRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetWidget
import com.norrivan.domain.useCase.GetWidgetImpl
import com.norrivan.presentation.core.di.supportedAppSections
import com.norrivan.presentation.home.pagination.HomeCollectionPagerFlow
import com.norrivan.presentation.home.pagination.HomeCollectionPagerFlowImpl
import com.norrivan.presentation.home.pagination.HomePagerFlow
import com.norrivan.presentation.home.pagination.HomePagerFlowImpl
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.presentation.core.getDeviceType
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

val homeModule = module {

    // Arguments are positional, so their order must match HomeViewModel's constructor; the
    // explicit type parameters choose which binding fills each slot.
    factory {
        HomeViewModel(
            get<TrackEvent>(),
            get<GetSessionInteractor>(),
            get<GetSession>(),
            get<GetExtrasDetailsInteractor>(),
            get<PlayFlow>(),
            get<EnvironmentDataStore>(),
            get<HomePagerFlow>(),
            get<HomeCollectionPagerFlow>(),
            get<GetWidget>(),
            get<GetUserStatus>(),
            get<AddToQueueInteractor>(),
            get<RemoveFromQueueInteractor>(),
            get<ErrorHandler>(),
            get<GetCollectionsInteractor>(),
            get<PlayFlowInteractor>(),
            get<SchedulerProvider>(),
        )
    }

    // The older home screen's collection list (HomeFragment).
    factory { HomeCollectionsAdapter(androidContext(), getDeviceType(androidContext())) }
    // A new layout manager per request, built from the application context rather than an activity
    // context.
    factory { HomeCollectionsLayoutManager(androidContext()) }

    // Retrofit.create returns a generated implementation of the interface; as a single, one
    // instance serves every repository that asks for it.
    single { get<Retrofit>().create(ExtrasDataSource::class.java) }

    // Both get() calls take their types from ExtrasDataRepository's constructor parameters, one of
    // which is the ExtrasDataSource above.
    single<ExtrasRepository> {
        ExtrasDataRepository(
            get(),
            get()
        )
    }

    // Bound under the interface type because HomeViewModel asks for GetExtrasDetailsInteractor,
    // and Koin matches on the declared type rather than the implementation class.
    single<GetExtrasDetailsInteractor> {
        GetExtrasDetails(
            get(),
            get<SchedulerProvider>()
        )
    }

    single<GetCollectionsInteractor> {
        GetCollections(
            get(),
            get<SchedulerProvider>()
        )
    }

    // Both of AddToQueue's dependencies are inferred from its constructor, like RemoveFromQueue
    // below.
    single<AddToQueueInteractor> { AddToQueue(get(), get()) }

    single<RemoveFromQueueInteractor> { RemoveFromQueue(get(), get()) }

    single<GetMenuInteractor> {
        GetMenu(
            get(),
            get<SchedulerProvider>()
        )
    }

    // supportedAppSections is passed as a plain value, not resolved from the Koin graph.
    single<MenuRepository> {
        MenuDataRepository(
            get(),
            supportedAppSections
        )
    }

    single<CollectionRepository> {
        CollectionDataRepository(
            get(),
            get()
        )
    }

    single { get<Retrofit>().create(CollectionDataSource::class.java) }

    // Every HomeViewModel the factory builds receives this same HomePagerFlow instance.
    single<HomePagerFlow> {
        HomePagerFlowImpl()
    }

    single<HomeCollectionPagerFlow> {
        HomeCollectionPagerFlowImpl()
    }

    single<GetHomeCollectionsInteractor> {
        GetHomeCollections(
            get(),
            get<SchedulerProvider>()
        )
    }

    single { get<Retrofit>().create(WidgetDataSource::class.java) }

    // SessionDataStore is named explicitly, while the second dependency is inferred from the
    // constructor.
    single<WidgetRepository> {
        WidgetDataRepository(
            get<SessionDataStore>(),
            get()
        )
    }

    // Registered as GetWidget, the type HomeViewModel requests, and built from the
    // WidgetRepository single above plus GetSession.
    single<GetWidget> {
        GetWidgetImpl(
            get<WidgetRepository>(),
            get<GetSession>()
        )
    }
}
